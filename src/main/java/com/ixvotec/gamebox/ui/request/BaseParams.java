package com.ixvotec.gamebox.ui.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ixvotec.gamebox.core.GameBoxManager;

import org.apache.http.NameValuePair;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * The query of a request to the ad server. The server's address is the host app's meta-data
 * GAMEBOX_PICKS_HOST and GAMEBOX_PICKS_PORT; without them it is picks.gamebox.example:80.
 */
public abstract class BaseParams {
    public static final String KEY_HOST = "GAMEBOX_PICKS_HOST";
    public static final String KEY_PORT = "GAMEBOX_PICKS_PORT";

    protected List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected String host = "picks.gamebox.example";
    protected int port = 80;

    public BaseParams() {
        Context context = GameBoxManager.getAppContext();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(KEY_HOST) != null) {
                host = String.valueOf(metaData.get(KEY_HOST));
                port = metaData.getInt(KEY_PORT, port);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract URI getUri();

    public abstract BaseParams setClientVersion(int clientVersion);

    public abstract BaseParams setMobileCountryCode(String mobileCountryCode);

    public abstract BaseParams setResolutionValue(String resolution);

    public abstract BaseParams setOperatorName(String operatorName);

    /**
     * A system property such as ro.product.brand, or def when it can't be read or is empty.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.length() == 0 ? def : value;
        } catch (Exception e) {
            return def;
        }
    }
}
