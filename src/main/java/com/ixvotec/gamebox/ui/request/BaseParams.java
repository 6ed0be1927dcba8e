/*
 * Holds the name-value pairs of an ad-server request and the host and port it goes to. Subclasses
 * fill params through the fluent setters and build the URI from them. The constructor reads the
 * server address from the host's meta-data through GameBoxManager, so GameBoxManager must be ready
 * before any params object is made.
 */
package com.ixvotec.gamebox.ui.request;

import android.text.TextUtils;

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
    protected List<NameValuePair> params = new ArrayList<NameValuePair>();
    protected String host = "picks.gamebox.example";
    protected int port = 80;

    public BaseParams() {
        String configuredHost = GameBoxManager.getInstance().getMetaData(GameBoxManager.AuthorityConfig.KEY_PICKS_HOST);
        // The port is read only when a host is configured, so a port given alone is ignored and
        // stays 80. Example: host set and port "8080" give port 8080.
        if (!TextUtils.isEmpty(configuredHost)) {
            host = configuredHost;
            String configuredPort = GameBoxManager.getInstance().getMetaData(GameBoxManager.AuthorityConfig.KEY_PICKS_PORT);
            if (!TextUtils.isEmpty(configuredPort)) {
                // A port that isn't a number makes the constructor throw NumberFormatException.
                port = Integer.parseInt(configuredPort);
            }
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
            // Reached by reflection because SystemProperties is not public API. A missing class, a
            // missing method or a failed call all give def.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.length() == 0 ? def : value;
        } catch (Exception e) {
            return def;
        }
    }
}
