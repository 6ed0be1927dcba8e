/*
 * Identifies the SDK to the ad server. getMid parses the host's mid, and getUserAgent builds a
 * string from the device's Android release and model on each call.
 */
package com.ixvotec.gamebox.ui.request;

import android.os.Build;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * Who asks the ad server: the host's mid and the SDK's user agent.
 */
public class UserAgent {

    /**
     * The host's GAMEBOX_MID, 0 when it is not a number.
     */
    public static int getMid() {
        try {
            // A null mid also throws NumberFormatException here and so gives 0.
            return Integer.parseInt(GameBoxManager.getInstance().getMid());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getUserAgent() {
        return "GameBoxSdk/10100001 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
