/*
 * Shared singleton that turns SDK lifecycle events into actions. Only the all-activities-closed
 * event does anything, and only after init has stored a context.
 */
package com.ixvotec.gamebox.base.util.monitor;

import android.content.Context;

import com.ixvotec.gamebox.base.netimageloader.ImageLoader;

/**
 * Acts on the SDK's lifecycle events.
 */
public class MonitorManager {
    /**
     * The SDK's last activity has closed: the memory its screens held can go.
     */
    public static final int EVENT_ALL_ACTIVITIES_CLOSED = 1;
    private static final MonitorManager instance = new MonitorManager();
    private Context context;

    public static MonitorManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so no activity is held past its life.
        this.context = context.getApplicationContext();
    }

    public void triggerMonitor(int event, Object arg1, Object arg2) {
        if (event == EVENT_ALL_ACTIVITIES_CLOSED && context != null) {
            ImageLoader.getInstance(context).clearMemoryCache();
        }
    }
}
