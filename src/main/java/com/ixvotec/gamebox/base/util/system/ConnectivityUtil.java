/*
 * Reports whether the active network is up and whether it is Wi-Fi, using ConnectivityManager's
 * active NetworkInfo.
 */
package com.ixvotec.gamebox.base.util.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtil {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            // Any failure, such as a missing service, counts as no network.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // An active network that is still connecting counts as offline.
        return info != null && info.isConnected();
    }

    public static boolean isWifiNetwork(Context context) {
        return getNetworkType(context) == NETWORK_WIFI;
    }

    /**
     * NETWORK_NONE when offline, NETWORK_WIFI on Wi-Fi, NETWORK_MOBILE on any other network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected network other than Wi-Fi, such as Ethernet or Bluetooth, counts as mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }
}
