/*
 * The frame holds exactly one content view at a time, with an optional fade-in, and remembers a
 * position that release resets.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame of one row of the picks list; it holds the row's content view.
 */
public class PicksCardFrameView extends FrameLayout {
    /**
     * -1 means no position is held. setPos sets it and release puts it back.
     */
    private int pos = -1;

    public PicksCardFrameView(Context context) {
        super(context);
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Puts the content in place of what the frame held; with animate it fades in.
     */
    public void setContentView(View content, boolean animate) {
        // Clearing first keeps the frame at a single child, and frees the old content so it can be
        // added to another parent.
        removeAllViews();
        addView(content);
        if (animate) {
            // Alpha starts at 0, so the content is hidden until the 200 ms fade brings it to full.
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(200).start();
        }
    }

    public void release() {
        removeAllViews();
        pos = -1;
    }
}
