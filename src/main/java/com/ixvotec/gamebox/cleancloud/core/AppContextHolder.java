/*
 * Process-wide holder for the application context that clean-cloud code reads.
 */
package com.ixvotec.gamebox.cleancloud.core;

import android.content.Context;

public class AppContextHolder {
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context instead of the one passed, so no activity is held; ctx
        // must not be null.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
