/*
 * Caches identifiers read through the application context held by AppContextHolder: the Android
 * ID, this package's version code and a three-digit SIM operator prefix, plus a lazily created
 * counter whose count getCleanCount returns. The Android ID and operator code use double-checked
 * locking and cache only non-empty values, so an empty read is retried on the next call. The
 * version code is cached only when it is non-zero.
 */
package com.ixvotec.gamebox.cleancloud.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixvotec.gamebox.cleancloud.core.base.CleanCounter;

public class DeviceInfo {
    /**
     * Null until a non-empty ID has been read; it is read outside the lock as a fast path.
     */
    private static String            cachedAndroidId        = null;
    private static Object            lock                   = new Object();
    /**
     * Zero means not read yet, so a real version code of zero would be looked up again on every
     * call.
     */
    private static int               cachedVersionCode      = 0;
    private static String            cachedSimOperatorCode  = null;

    public static class CleanerHolder {
        /**
         * Builds the counter on first use from the held application context; synchronized so
         * concurrent callers all receive the same instance.
         */
        public static synchronized CleanCounter getInstance() {
            if (instance == null) {
                instance = new CleanCounter(AppContextHolder.getContext());
            }

            return instance;
        }

        private static CleanCounter instance = null;
    }

    public static String getAndroidId() {
        String deviceId = "";
        // The fast path skips the lock once an ID is cached; the second check inside the lock
        // covers a thread that filled the cache while this one was waiting.
        if (cachedAndroidId != null) {
            deviceId = cachedAndroidId;
        } else {
            synchronized (lock) {
                if (cachedAndroidId == null) {
                    deviceId = readAndroidId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        cachedAndroidId = deviceId;
                    }
                } else {
                    deviceId = cachedAndroidId;
                }
            }
        }
        return deviceId;
    }

    public static String readAndroidId() {
        String deviceId = "";
        try {
            // Any exception here, such as a missing context, leaves the result as the empty
            // string, which getAndroidId then declines to cache.
            deviceId = Settings.Secure.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ex) {
        }
        return deviceId;
    }

    public static String getDeviceId() {
        return getAndroidId();
    }

    public static int getVersionCode() {
        int versionCode = 0;
        if (cachedVersionCode != 0) {
            versionCode = cachedVersionCode;
        } else {
            // A NameNotFoundException leaves 0, which is returned but not cached, so the lookup is
            // attempted again on the next call.
            PackageManager pm = AppContextHolder.getContext().getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
                versionCode = pi.versionCode;
                cachedVersionCode = versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static int getCleanCount() {
        return CleanerHolder.getInstance().getCount();
    }

    public static String getSimOperatorCode(Context context) {
        String code = "";
        // A null context returns null, while a failed read returns the empty string, so callers
        // can receive either form of "no value".
        if (context == null) {
            return null;
        }

        if (cachedSimOperatorCode != null) {
            code = cachedSimOperatorCode;
        }else{
            // Locks on DeviceInfo.class, not the lock used for the Android ID, so the two caches
            // never wait on each other.
            synchronized(DeviceInfo.class) {
                if(cachedSimOperatorCode == null){
                    code = readSimOperatorCode(context);
                    if(code != null && !TextUtils.isEmpty(code)){
                        cachedSimOperatorCode = code;
                    }else{
                        code = "";
                    }
                } else {
                    code = cachedSimOperatorCode;
                }
            }
        }

        return code;
    }

    // Returns the three digits starting at the first digit of the SIM operator, or null.
    private static String readSimOperatorCode(Context context) {
        if (context == null) {
            return null;
        }
        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = tm.getSimOperator();
        if (code != null && code.length() >= 3) {
            final String temp = code;
            int start = -1;
            // Finds the first digit; for example "12345" starts at index 0 and yields "123", while
            // "ab12" has only two characters from its first digit and yields null.
            for (int i = 0, size = temp.length(); i < size; i++) {
                char ch = temp.charAt(i);
                if (Character.isDigit(ch)) {
                    start = i;
                    break;
                }
            }
            if (start != -1 && (temp.length() - start) >= 3) {
                code = temp.substring(start, start + 3);
            } else {
                code = null;
            }
        } else {
            code = null;
        }
        return code;
    }
}
