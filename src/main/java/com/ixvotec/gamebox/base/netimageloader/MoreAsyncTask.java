/*
 * Runs doInBackground on one of two fixed thread pools and posts onPostExecute or onCancelled to
 * the main thread. The cancelled flag is read before the work and again on the main thread.
 */
package com.ixvotec.gamebox.base.netimageloader;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * An AsyncTask with more than one pool: execute(0, ...) runs on the shared request pool,
 * execute(1, ...) on a pool of its own for long streams. The result is posted to the main thread.
 */
public abstract class MoreAsyncTask {
    /**
     * Index 0 has four threads and index 1 has two. Any other index passed to execute throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final ExecutorService[] POOLS = {Executors.newFixedThreadPool(4), Executors.newFixedThreadPool(2)};
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Volatile because cancel may run on one thread while the pool and main threads read the flag.
     */
    private volatile boolean cancelled = false;
    private Future<?> future;

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    public final void execute(int pool, final Object... params) {
        future = POOLS[pool].submit(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once before the work. A cancel during doInBackground does
                // not stop it, but the check below still routes the result to onCancelled.
                final Object result = cancelled ? null : doInBackground(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the flag again at delivery time, so a cancel that comes after the
                        // work still wins.
                        if (cancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // Before execute this returns false but still sets the flag. When the future is cancelled
        // before a pool thread starts it, run never happens and onCancelled is never called.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
