/*
 * Static client that binds to CloudConfigService and forwards config lookups, refreshes and event
 * reports to it through ICloudConfigService. connect binds once, and the service field is filled
 * in later, when onServiceConnected fires. disconnect or a lost connection clears that field.
 * While the field is null, and whenever a RemoteException is thrown, each call falls back:
 * getConfig returns "", getConfigList returns null, and refresh and reportEvent do nothing.
 */
package com.drarivik.cloudconfig.ipc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.List;

public class CloudConfigClient {

    private static ServiceConnection connection;
    private static ICloudConfigService service;

    public static void connect(Context context) {
        // A second connect while a connection object exists does nothing, even if it is given a
        // different Context.
        if (connection != null) {
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                service = ICloudConfigService.Stub.asInterface(iBinder);
            }
        };
        // bindService returns at once, so calls made right after connect still see a null service
        // and take the fallback path.
        context.bindService(new Intent(context, CloudConfigService.class), connection,
                Context.BIND_AUTO_CREATE |
                        Context.BIND_DEBUG_UNBIND |
                        Context.BIND_NOT_FOREGROUND |
                        Context.BIND_ABOVE_CLIENT);
    }

    public static void disconnect(Context context) {
        if (connection != null) {
            // Unbinding needs the same ServiceConnection object that was passed to bindService,
            // which is why connection is kept in a static field.
            context.unbindService(connection);
            connection = null;
            service = null;
        }
    }

    public static String getConfig(int scene_type, String key) {
        try {
            if (service != null) {
                return service.getConfig(scene_type, key);
            }
        } catch (RemoteException ignored) {
        }
        return "";
    }

    public static List<ConfigInfo> getConfigList(int scene_type, String class_name) {
        try {
            if (service != null) {
                return service.getConfigList(scene_type, class_name);
            }
        } catch (RemoteException ignored) {
        }
        return null;
    }

    public static void refresh() {
        try {
            if (service != null) {
                service.refresh();
            }
        } catch (RemoteException ignored) {
        }
    }

    public static void reportEvent(String eventName) {
        try {
            if (service != null) {
                service.reportEvent(eventName);
            }
        } catch (RemoteException ignored) {
        }
    }

}
