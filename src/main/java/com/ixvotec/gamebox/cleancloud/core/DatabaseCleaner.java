/*
 * Runs a one-time deletion of a fixed set of database files on a background thread. startClean
 * submits the cleanup to a one-thread executor at most once per instance, and waitForClean blocks
 * on that same future. The task deletes the files only when the cleanup preferences report that
 * cleanup is needed, resolving paths through the context held by AppContextHolder.
 */
package com.ixvotec.gamebox.cleancloud.core;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DatabaseCleaner {

    private static DatabaseCleaner instance                 = null;

    /**
     * Zero core threads with a five-second keep-alive, so the single worker thread exists only
     * while work is queued or has just finished.
     */
    private ThreadPoolExecutor     executor                 = new ThreadPoolExecutor(0, 1, 5L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    // Database files removed by the cleanup task.
    private static final String[]  DB_FILE_NAMES            = { "pkgquery_hf.db", "residual_cache.db", "pkgcache_hf.db", "pkgcache_showinfo_hf.db",
            "appinfo_hf.db", "pkgquery_hf.db.tmp-journal", "pkgcache_hf.db.tmp-journal", "pkgcache_showinfo_hf.db.tmp-journal" };

    private CleanRunnable cleanRunnable             = new CleanRunnable();

    /**
     * Set once by scheduleClean and never cleared, so later startClean calls do not submit the
     * task again, even after it has completed.
     */
    private volatile Future<?>   pendingTask               = null;

    public static synchronized DatabaseCleaner getInstance() {
        if (instance == null) {
            instance = new DatabaseCleaner();
        }

        return instance;
    }

    public void startClean() {
        scheduleClean();
    }

    public void waitForClean() {
        // Reads the future under the same lock as scheduleClean, then blocks outside that lock so
        // a waiting thread does not stall other callers.
        Future<?> task = null;
        synchronized (this) {
            task = pendingTask;
        }
        if (task != null) {
            try {
                task.get();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    private  void scheduleClean() {
        synchronized (this) {
            if (pendingTask == null) {
                pendingTask = executor.submit(cleanRunnable);
            }
        }
    }

    private class CleanRunnable implements Runnable {
        public CleanRunnable() {
        }

        @Override
        public void run() {
            if (Thread.currentThread().isInterrupted()) {
                Thread.currentThread().interrupt();
            }
            DatabaseCleaner.cleanIfNeeded();
        }
    }

    // Returns false only when there is no context; a null or empty name list counts as done.
    static boolean deleteFiles(Context context, String[] names) {
        boolean ret = false;
        if (context != null) {
            if (names != null && names.length != 0) {
                int count = names.length;

                for (int index = 0; index < count; ++index) {
                    String name = names[index];
                    // Empty names are skipped, and a failed delete is not reported; the result
                    // stays true whenever a context exists.
                    if (!TextUtils.isEmpty(name)) {
                        File file = context.getDatabasePath(name);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }
            ret = true;
        }
        return ret;
    }

    public static void cleanIfNeeded() {
        Context context = AppContextHolder.getContext();
        // If the holder yields no context, deleteFiles returns false and no file is deleted.
        if (CleanCloudPrefs.getInstance().isDatabaseCleanupNeeded()) {
            deleteFiles(context, DB_FILE_NAMES);
        }
    }

}
