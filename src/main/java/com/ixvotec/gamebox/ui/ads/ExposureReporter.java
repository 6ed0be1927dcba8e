/*
 * Keeps one set of reported keys per page key, guarded by the instance lock. Each ad's first show
 * on a page is sent as action 50, and repeats are dropped. clear forgets a page, so its ads count
 * as new again.
 */
package com.ixvotec.gamebox.ui.ads;

import android.util.SparseArray;

import com.ixvotec.gamebox.ui.game.data.GameReportTask;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;

import java.util.HashSet;

/**
 * Reports each ad shown on a page once (action 50): the page's key, usually its Activity's hash,
 * keeps the ads already reported until clear is called.
 */
public class ExposureReporter {
    private static final ExposureReporter instance = new ExposureReporter();
    private final SparseArray<HashSet<String>> shown = new SparseArray<HashSet<String>>();

    public static ExposureReporter getInstance() {
        return instance;
    }

    public synchronized void reportShow(int pageKey, String id, String packageName, String posId,
                                        String extra) {
        HashSet<String> ids = shown.get(pageKey);
        if (ids == null) {
            ids = new HashSet<String>();
            shown.put(pageKey, ids);
        }
        // The key joins position, id and package with slashes; for example, posId 7, id a and
        // package p give 7/a/p. add returns false for a key already on this page, so a repeat is
        // not reported.
        if (ids.add(posId + "/" + id + "/" + packageName)) {
            GameLaunchUtils.reportItem(new GameReportTask.Item(id, packageName, posId, -1), posId, 50, extra);
        }
    }

    /**
     * Removes the page's whole set, so the next show of each of its ads is reported again.
     */
    public synchronized void clear(int pageKey) {
        shown.remove(pageKey);
    }
}
