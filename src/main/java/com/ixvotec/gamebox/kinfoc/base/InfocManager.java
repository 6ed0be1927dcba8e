/*
 * Decides for each report whether the listener takes it or it is appended to the queue file, and
 * lets the uploader drain that file with takeQueue and restore it with requeue. report, requeue
 * and takeQueue all lock the single instance, so within a process an append cannot fall between
 * the read and the delete of the queue. Values are URL-encoded in UTF-8, so '&', '=' and newlines
 * inside them cannot break the line format.
 */
package com.ixvotec.gamebox.kinfoc.base;

import android.content.Context;

import com.ixvotec.gamebox.cloudconfig.util.io.ByteLoader;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.infoc.InfocListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The report channel. The listener may take a report (e.g. hand it to the host); otherwise it is
 * queued, one line per report ("table&key=value&..."), in files/infoc/queue.txt, for
 * InfocReporter to send to the report server.
 */
public class InfocManager {
    private static final InfocManager instance = new InfocManager();
    /**
     * Static and shared by all callers; while it is null, every report goes to the queue.
     */
    private static InfocListener listener;

    public static InfocManager getInstance() {
        return instance;
    }

    public static void setListener(InfocListener l) {
        listener = l;
    }

    static File getQueueFile(Context context) {
        return new File(context.getFilesDir(), "infoc/queue.txt");
    }

    public synchronized void report(String table, Map<String, String> values) {
        // An absent listener, or one that returns false, leaves the report to the queue.
        if (listener != null && listener.onReport(table, values)) {
            return;
        }
        Context context = GameBoxManager.getAppContext();
        // Without an application context the report is silently dropped.
        if (context == null) {
            return;
        }
        try {
            // Worked example: table "t" with value a = "x y" becomes "t&a=x+y" and a newline,
            // since URLEncoder writes a space as '+'.
            StringBuilder line = new StringBuilder(URLEncoder.encode(table, "UTF-8"));
            for (Map.Entry<String, String> entry : values.entrySet()) {
                line.append('&').append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            append(context, line.append('\n').toString());
        } catch (Exception e) {
            // a report that can't be queued is dropped
        }
    }

    private static void append(Context context, String reports) throws Exception {
        File queue = getQueueFile(context);
        queue.getParentFile().mkdirs();
        // Opened in append mode, so lines already in the queue are kept.
        Writer writer = new OutputStreamWriter(new FileOutputStream(queue, true), "UTF-8");
        try {
            writer.write(reports);
        } finally {
            writer.close();
        }
    }

    /**
     * Puts reports taken by takeQueue back, e.g. when the server refused them.
     */
    synchronized void requeue(Context context, String reports) {
        try {
            // Appended at the end, so requeued reports come after any reports queued in the
            // meantime.
            append(context, reports);
        } catch (Exception e) {
            // dropped
        }
    }

    /**
     * Takes the queued reports, leaving the queue empty.
     */
    synchronized String takeQueue(Context context) {
        File queue = getQueueFile(context);
        // A missing file means nothing is queued.
        if (!queue.isFile()) {
            return "";
        }
        try {
            byte[] data = ByteLoader.load(queue.getPath());
            // Deleted right after the read while the lock is held, so no report can be appended
            // between the two and lost; the next append creates a new file.
            queue.delete();
            return new String(data, "UTF-8");
        } catch (Exception e) {
            // If the read fails, "" is returned and the file stays where it was.
            return "";
        }
    }
}
