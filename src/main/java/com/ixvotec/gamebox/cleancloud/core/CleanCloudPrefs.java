/*
 * Singleton that reads flags from the private "cleancloud" preferences file.
 */
package com.ixvotec.gamebox.cleancloud.core;

import android.content.Context;

/**
 * The clean cloud's own stored flags.
 */
public class CleanCloudPrefs {
    private static final CleanCloudPrefs instance = new CleanCloudPrefs();

    public static CleanCloudPrefs getInstance() {
        return instance;
    }

    /**
     * Whether the old query databases are to be deleted.
     */
    public boolean isDatabaseCleanupNeeded() {
        // AppContextHolder.init must have run first; the flag reads false until something stores
        // true.
        return AppContextHolder.getContext().getSharedPreferences("cleancloud", Context.MODE_PRIVATE)
                .getBoolean("database_cleanup_needed", false);
    }
}
