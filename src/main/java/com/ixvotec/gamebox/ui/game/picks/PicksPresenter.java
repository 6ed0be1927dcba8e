/*
 * preloadRange sets a window [next, end) and starts a Runnable on the main looper. Each run builds
 * one row with the adapter, parks it in PicksPreloadCcontainer, then posts itself again, so the
 * loop keeps handling input between builds. presentView hands a row over only if the item matches
 * by identity, then moves it from the off-screen container into the frame. suspendPreload and
 * resumePreload pause and restart the chain. scheduleRefresh drops every prepared row, and release
 * also stops the chain.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.ixvotec.gamebox.ui.game.data.AdData;

/**
 * Builds the rows of positions the user has not reached yet, one per main-loop turn, in an
 * off-screen container, and hands a prepared row over when its position is bound with the same
 * item. A data change drops the prepared rows.
 */
public class PicksPresenter {
    /**
     * preloadFrom(10) builds positions 10 to 16, seven rows.
     */
    private static final int PRELOAD_COUNT = 7;
    private final Activity activity;
    private final GameBoxPicksAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Both arrays are keyed by adapter position and are always filled and cleared together.
     * preparedItems records which item a row was built for.
     */
    private final SparseArray<View> preparedViews = new SparseArray<View>();
    private final SparseArray<AdData> preparedItems = new SparseArray<AdData>();
    private PicksPreloadCcontainer container;
    private boolean suspended;
    private int next;
    private int end;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // The chain ends at whichever comes first: a suspend, the end of the window, or the
            // adapter's end. A shrinking adapter therefore never builds past its count.
            if (suspended || next >= end || next >= adapter.getCount()) {
                return;
            }
            AdData item = adapter.getItemAt(next);
            // Positions without an item, or already prepared, are skipped but still advance next.
            if (item != null && preparedViews.get(next) == null) {
                // The off-screen container serves as parent, so the row is laid out with real
                // layout params, and then holds it until it is presented.
                View view = adapter.createViewForPosition(next, null, getPreloadContainer());
                getPreloadContainer().addView(view);
                preparedViews.put(next, view);
                preparedItems.put(next, item);
            }
            next++;
            handler.post(this);
        }
    };

    public PicksPresenter(Activity activity, GameBoxPicksAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    /**
     * The prepared row of the position, now placed in the frame, or null.
     */
    public View presentView(int position, AdData item, PicksCardFrameView frame) {
        View view = preparedViews.get(position);
        // The test is by identity, so a position that now has a different item gets null and the
        // caller builds the row itself. The old row stays parked until scheduleRefresh.
        if (view == null || preparedItems.get(position) != item) {
            return null;
        }
        preparedViews.remove(position);
        preparedItems.remove(position);
        // A view can have only one parent, so it must leave the container before the frame can
        // take it.
        getPreloadContainer().removeView(view);
        frame.setContentView(view, false);
        return view;
    }

    public void preloadRange(int start, int count) {
        next = start;
        end = start + count;
        // Removing any queued step first keeps a single chain running. Rows prepared outside the
        // new window stay prepared.
        handler.removeCallbacks(step);
        handler.post(step);
    }

    public void preloadFrom(int start) {
        preloadRange(start, PRELOAD_COUNT);
    }

    public PicksPreloadCcontainer getPreloadContainer() {
        if (container == null) {
            container = new PicksPreloadCcontainer(activity);
        }
        return container;
    }

    public void suspendPreload() {
        // The running chain sees the flag at its next turn and stops without reposting.
        suspended = true;
    }

    public void resumePreload() {
        suspended = false;
        // The chain restarts at the saved next, within the old window.
        handler.post(step);
    }

    /**
     * Only the prepared rows are dropped; a chain still running goes on building from next.
     */
    public void scheduleRefresh() {
        preparedViews.clear();
        preparedItems.clear();
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void release() {
        handler.removeCallbacks(step);
        scheduleRefresh();
    }
}
