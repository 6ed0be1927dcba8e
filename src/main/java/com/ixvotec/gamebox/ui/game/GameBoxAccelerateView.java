/*
 * Turns a finished grid touch into a tap on this button. The grid touch is passed in as screen
 * coordinates, and it counts when it ends inside the button's visible area.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The boost button under the games grid. A game dragged from the grid and dropped on it counts as
 * a tap.
 */
public class GameBoxAccelerateView extends TextView {
    /**
     * Reused on every call to hold the visible area.
     */
    private final Rect screenRect = new Rect();

    public GameBoxAccelerateView(Context context) {
        super(context);
    }

    public GameBoxAccelerateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A touch of the grid ended at this screen point.
     */
    public void onTouchUp(float rawX, float rawY) {
        // rawX and rawY are screen coordinates, so they are tested against the visible rectangle
        // in screen space. A hidden or fully clipped view never takes the drop.
        if (isShown() && getGlobalVisibleRect(screenRect) && screenRect.contains((int) rawX, (int) rawY)) {
            performClick();
        }
    }
}
