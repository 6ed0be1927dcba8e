/*
 * Bound service that hands out one binder for ICloudConfigService. onCreate builds the binder
 * before any onBind call returns it. Each binder method delegates to the ConfigManager or
 * ConfigRepository singleton.
 */
package com.drarivik.cloudconfig.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigManager;
import com.drarivik.cloudconfig.deepcloudconfig.ConfigRepository;

import java.util.List;

public class CloudConfigService extends Service {

    private CloudConfigBinder binder;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new CloudConfigBinder();
    }

    /**
     * Calls from another process run on a binder thread. Calls from the same process reach this
     * object directly, because asInterface returns the local stub.
     */
    private final class CloudConfigBinder extends ICloudConfigService.Stub {

        @Override
        public List<ConfigInfo> getConfigList(int scene_type, String class_name) throws RemoteException {
            return ConfigManager.getInstance().getConfigInfos(scene_type, class_name);
        }

        @Override
        public String getConfig(int scene_type, String key) throws RemoteException {
            return ConfigManager.getInstance().getValue(scene_type, key);
        }

        @Override
        public void refresh() throws RemoteException {
            ConfigRepository.getInstance().refresh();
        }

        @Override
        public void reportEvent(String eventName) throws RemoteException {
            ConfigRepository.getInstance().reportEvent(eventName);
        }
    }

}
