/*
 * Writes info-level logs for the game module behind one static flag that starts as on.
 */
package com.ixvotec.gamebox.ui.game.utils;

import android.util.Log;

import com.ixvotec.gamebox.util.GameConfig;

/**
 * 游戏模块log打印
 */
public class GameLog {

    private static boolean logEnabled = true;

    static {
        // GameConfig overrides the flag only when the key tag_log_open exists.
        if (GameConfig.getInstance().hasKey("tag_log_open")) {
            logEnabled = GameConfig.getInstance().isLogOpen();
        }
    }

    public static void log(String tag, String val) {
        if(logEnabled) {
            Log.i(tag, val);
        }
    }

    public static void logActionMatch(String val) {
        log("tag_action_match", val);
    }

    public static void logFloatBallTip(String val) {
        if(logEnabled) {
            Log.i("floatBallTipLog", val);
        }
    }
}
