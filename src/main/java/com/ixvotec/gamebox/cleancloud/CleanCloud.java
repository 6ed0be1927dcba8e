/*
 * Static entry point over the cleancloud core. It forwards context and config storage to their
 * holders, hands out the shared provider dispatcher, and starts or waits on the single background
 * database cleanup. The dispatcher reads the config held at the moment it is first requested, so
 * setConfig has to be called before the first getProvider call for the config to take effect.
 */
package com.ixvotec.gamebox.cleancloud;

import android.content.Context;

import com.ixvotec.gamebox.cleancloud.core.AppContextHolder;
import com.ixvotec.gamebox.cleancloud.core.CleanConfigHolder;
import com.ixvotec.gamebox.cleancloud.core.DatabaseCleaner;
import com.ixvotec.gamebox.cleancloud.core.ProviderDispatcher;

public class CleanCloud {

    public static void placeholder() {
    }

    public static void init(Context context) {
        AppContextHolder.init(context);
    }

    public static void setConfig(CleanConfig config) {
        CleanConfigHolder.setConfig(config);
    }

    public static CleanConfig getConfig() {
        return CleanConfigHolder.getConfig();
    }

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    public static CleanProvider getProvider(Context context) {
        return ProviderDispatcher.getInstance(context);
    }


    public static void startCleanup() {
        DatabaseCleaner.getInstance().startClean();
    }

    /**
     * Blocks the caller until the cleanup submitted by startCleanup has finished, and returns at
     * once if no cleanup was ever started.
     */
    public static void awaitCleanup() {
        DatabaseCleaner.getInstance().waitForClean();
    }

}
