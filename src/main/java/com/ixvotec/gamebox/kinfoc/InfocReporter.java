/*
 * Starts the upload loop once per process: a Runnable on BackgroundThread uploads the queue and
 * then posts itself again.
 */
package com.ixvotec.gamebox.kinfoc;

import android.content.Context;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.kinfoc.base.InfocUploader;

/**
 * Sends the queued reports to the report server now and every half hour after. GameBoxManager
 * starts it in the process that hosts reporting.
 */
public class InfocReporter {
    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long INTERVAL_MS = 30 * 60 * 1000L;
    /**
     * Read and set only under the class lock of start.
     */
    private static boolean started = false;

    public static synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        final Context context = GameBoxManager.getAppContext();
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                InfocUploader.upload(context);
                // The same Runnable is posted again after each upload finishes, so the half hour
                // runs from the end of one upload, and two uploads never overlap on the thread.
                BackgroundThread.getHandler().postDelayed(this, INTERVAL_MS);
            }
        });
    }
}
