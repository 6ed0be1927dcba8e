/*
 * Keeps the game scan's last time, the packages the memory clean must spare, and a count in the
 * private SharedPreferences file "gamebox_config", behind one instance built by the first
 * getInstance call. Every write is committed before its setter returns.
 */
package com.ixvotec.gamebox.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored settings of the game scan and the memory clean.
 */
public class GameBoxConfig {
    private static GameBoxConfig instance;
    private final Context context;

    private GameBoxConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GameBoxConfig getInstance(Context context) {
        if (instance == null) {
            instance = new GameBoxConfig(context);
        }
        return instance;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("gamebox_config", Context.MODE_PRIVATE);
    }

    public long getLastScanTime() {
        // 0 until a scan time has been stored, so a caller comparing against it sees no earlier
        // scan.
        return store().getLong("last_scan_time", 0L);
    }

    public void setLastScanTime(long value) {
        store().edit().putLong("last_scan_time", value).commit();
    }

    /**
     * Packages the memory clean must not kill, separated by "||".
     */
    public String getUnkillGames() {
        // "" when no package has been set.
        return store().getString("unkill_games", "");
    }

    public void setRedCount(int value) {
        store().edit().putInt("red_count", value).commit();
    }
}
