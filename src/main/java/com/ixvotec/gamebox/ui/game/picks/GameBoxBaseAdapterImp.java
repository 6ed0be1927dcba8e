/*
 * Subclasses supply the report itself and the cache key. This base class decides whether a report
 * goes out: each item is passed to reportItemsShown at most once for as long as the adapter, and
 * the item, live.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.widget.BaseAdapter;

import com.ixvotec.gamebox.ui.game.data.AdData;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Base of the picks adapters: each item's show is reported once.
 */
public abstract class GameBoxBaseAdapterImp extends BaseAdapter {
    /**
     * Weak keys let an item leave the set once nothing else holds it, so the set never keeps old
     * ads alive. The membership test uses AdData's own equals and hashCode.
     */
    private final Set<AdData> reported = Collections.newSetFromMap(new WeakHashMap<AdData, Boolean>());

    /**
     * The position id whose ads the adapter shows.
     */
    public abstract String getCacheKey();

    protected abstract void reportItemsShown(List<AdData> items);

    /**
     * Set.add returns false for an item already reported, so repeat calls make no second report. A
     * null item is ignored.
     */
    public void reportItemShown(AdData item) {
        if (item != null && reported.add(item)) {
            reportItemsShown(Collections.singletonList(item));
        }
    }
}
