/*
 * Each inflateView makes a new empty FrameLayout the holder's container, and it must run before
 * the other methods use that container. bind asks SingleAdsCardImpl for the row, handing it the
 * current child to reuse, and swaps the child only when a different view comes back. show and hide
 * toggle the container. start reports the bound game once, and only while the container is
 * visible. release clears the row and the report record, so a later bind can report the same game
 * again.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;

/**
 * The game card of the picks list (ad types 1022 and 50000): the game drawn as a single ad row,
 * hidden once the game is installed. start reports the bound game as shown, once per game.
 */
public class PicksGameCardHolder {
    private final Activity activity;
    private final Handler handler;
    private final PicksController controller;
    private FrameLayout container;
    private String posId;
    private AdData item;
    private AdData reportedItem;

    public PicksGameCardHolder(Activity activity, Handler handler, PicksController controller) {
        this.activity = activity;
        this.handler = handler;
        this.controller = controller;
    }

    /**
     * The arguments other than posId play no part. The row view is produced later, in bind.
     */
    public View inflateView(View convertView, ViewGroup parent, LayoutInflater inflater, boolean newLayout,
                            String posId) {
        this.posId = posId;
        container = new FrameLayout(activity);
        return container;
    }

    public void bind(AdData item, boolean hasScrolled, int position, boolean isScrollIdle, int displayMode) {
        this.item = item;
        // The current child goes in as the view to reuse, so an unchanged row is rebound in place
        // rather than rebuilt.
        View row = container.getChildCount() > 0 ? container.getChildAt(0) : null;
        // The adapter says whether the position is on screen, so SingleAdsCardImpl can tell
        // visible rows from off-screen ones.
        View bound = SingleAdsCardImpl.getInstance().getView(item, position, row, isScrollIdle,
                controller.getAdapter().isPositionVisible(position), handler, activity, posId);
        if (bound != row) {
            container.removeAllViews();
            container.addView(bound);
        }
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void hide() {
        container.setVisibility(View.GONE);
    }

    public void start() {
        // Comparing by identity with the last reported item keeps repeated start calls from
        // reporting twice. A hidden card reports nothing until it is shown and start runs again.
        if (item != null && item != reportedItem && container.getVisibility() == View.VISIBLE) {
            reportedItem = item;
            GameLaunchUtils.reportAd(item, posId, 50, "g");
        }
    }

    public void release() {
        item = null;
        // Clearing reportedItem here is what lets the same game be reported again after the card
        // is rebound.
        reportedItem = null;
        container.removeAllViews();
    }
}
