/*
 * Detects a stalled main thread from one daemon thread, which starts on the first setAnrListener
 * call. Each round it posts a tick to the main looper, sleeps five seconds and checks whether the
 * tick ran. ticked and listener are volatile because the main thread and outside callers write
 * them while the watcher reads them. Interrupting the watcher thread ends it.
 */
package com.ixvotec.gamebox.base.util.anr;

import android.os.Handler;
import android.os.Looper;

/**
 * A watchdog on the main thread: when a tick posted to it hasn't run after five seconds, the
 * listener gets the main thread's stack.
 */
public class AnrWatcher {
    private static final long TIMEOUT_MS = 5000;
    private static final AnrWatcher instance = new AnrWatcher();
    private volatile AnrListener listener;
    private volatile boolean ticked;
    private Thread thread;

    public interface AnrListener {
        void onAnr(String mainStack);
    }

    public static AnrWatcher getInstance() {
        return instance;
    }

    /**
     * Starts watching with the first listener set.
     */
    public synchronized void setAnrListener(AnrListener l) {
        listener = l;
        // Later calls only swap the listener; the thread is created at most once.
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    watch();
                }
            }, "gamebox-anr-watcher");
            thread.setDaemon(true);
            thread.start();
        }
    }

    private void watch() {
        Handler main = new Handler(Looper.getMainLooper());
        Runnable tick = new Runnable() {
            @Override
            public void run() {
                ticked = true;
            }
        };
        while (true) {
            // Cleared before posting, so only a tick that runs during this round can set it.
            ticked = false;
            main.post(tick);
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                return;
            }
            // With no listener set, a block is ignored and the loop goes on.
            if (!ticked && listener != null) {
                StringBuilder stack = new StringBuilder("main thread blocked:\n");
                for (StackTraceElement element : Looper.getMainLooper().getThread().getStackTrace()) {
                    stack.append("\tat ").append(element).append('\n');
                }
                listener.onAnr(stack.toString());
                // one report per block: wait for the main thread to run again
                while (!ticked) {
                    try {
                        Thread.sleep(TIMEOUT_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
