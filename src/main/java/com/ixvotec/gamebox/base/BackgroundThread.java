/*
 * Creates the HandlerThread and its Handler lazily and hands the same Handler to every caller, so
 * all posted work runs one item at a time on that thread.
 */
package com.ixvotec.gamebox.base;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background looper thread shared by the whole SDK, started on first use.
 */
public class BackgroundThread {
    private static HandlerThread thread;
    private static Handler handler;

    /**
     * Synchronized so two first callers cannot start two threads. Nothing here quits the thread,
     * so the Handler stays usable.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            thread = new HandlerThread("gamebox-background");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
