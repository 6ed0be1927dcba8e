/*
 * Takes every queued report out of the queue in one string and offers it to the server that the
 * listener gives. When there is no listener, or the server refuses the string, the string is put
 * back so a later upload can try again.
 */
package com.ixvotec.gamebox.kinfoc.base;

import android.content.Context;

import com.ixvotec.gamebox.infoc.InfocServerListener;

/**
 * Hands the queued reports to the report server; if it doesn't take them they go back in the
 * queue.
 */
public class InfocUploader {

    public static void upload(Context context) {
        String reports = InfocManager.getInstance().takeQueue(context);
        // An empty queue is not sent, and nothing is requeued.
        if (reports.length() == 0) {
            return;
        }
        InfocServerListener listener = InfocServerControllerBase.getListener();
        if (listener == null || !listener.getServer().receive(reports)) {
            InfocManager.getInstance().requeue(context, reports);
        }
    }
}
