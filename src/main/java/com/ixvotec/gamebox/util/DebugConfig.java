/*
 * Holds one global mutable flag. log writes to Logcat at debug level only while the flag is true.
 */
package com.ixvotec.gamebox.util;

import android.util.Log;

/**
 * The SDK's debug switch, turned on by GameBoxAgent.enableDebug.
 */
public class DebugConfig {
    public static boolean DEBUG = false;

    public static void log(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, msg);
        }
    }
}
