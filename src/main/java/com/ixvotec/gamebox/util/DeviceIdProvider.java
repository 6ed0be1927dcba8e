/*
 * Calls TelephonyManager.getDeviceId and maps both a null result and any thrown exception to the
 * empty string, so callers never get null.
 */
package com.ixvotec.gamebox.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceIdProvider {

    /**
     * The phone's IMEI where the app may read it (READ_PHONE_STATE, before Android 10), else "".
     */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
