/*
 * Scrolls a ListView a small step each time a dragged item in a GameBoxDragGridView reaches the
 * top or bottom of the grid's visible area. It also records the grid's bottom, which getBottomY
 * reports back to the grid.
 */
package com.ixvotec.gamebox.ui.game;

import android.graphics.Rect;
import android.widget.ListView;

public class DragScrollListener implements GameBoxDragGridView.DragScrollCallback {

    /**
     * Stays 0 until the first onDragScroll call records the grid's bottom.
     */
    private int bottomY;
    private ListView listView;

    public DragScrollListener(ListView listView) {
        this.listView = listView;
    }

    @Override
    public int getBottomY() {
        return bottomY;
    }

    @Override
    public int getTop() {
        return listView.getTop();
    }

    /**
     * When y is at or above the visible top, or at or below the visible bottom, the list scrolls
     * by a tenth of its height divided by eight, over 50 ms. An 800 px list moves 10 px per call,
     * and a list shorter than 80 px moves 0. The method returns true after scrolling, or when y is
     * at or past the recorded bottom.
     */
    @Override
    public boolean onDragScroll(int x, int y, GameBoxDragGridView gridView) {

        if(listView == null) {
            return false;
        }

        bottomY = gridView.getBottom();
        Rect rect = new Rect();
        gridView.getLocalVisibleRect(rect);
        final int viewHeight = listView.getHeight();
        final int scrollUnit = viewHeight / 10;
        int offset;
        if (y <= rect.top) {
            offset = -scrollUnit / 8;
            listView.smoothScrollBy(offset, 50);
        } else if (y >= rect.bottom) {
            offset = scrollUnit / 8;
            listView.smoothScrollBy(offset, 50);
        } else {
            if (y >= bottomY) {
                return true;
            }
            return false;
        }
        return true;
    }

}
