/*
 * Lets a game tile be dragged to a new slot. startDrag records the tile's index and its starting
 * point, and from then on dispatchTouchEvent takes every touch. Each move shifts the tile with the
 * finger. When the finger is over another game's tile, the adapter model and the child are both
 * moved there, and that slot becomes the new origin. Lifting or cancelling the touch, or calling
 * cancelDrag, ends the drag and saves the adapter's order. The outer list may scroll during the
 * drag through DragScrollCallback.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The games grid of My Games: after a long press the game follows the finger, the others make
 * room, and the new order is saved when it is dropped.
 */
public class GameBoxDragGridView extends GameBoxBaseDragView {

    /**
     * Lets the list around the grid scroll while a game is dragged near its edge.
     */
    public interface DragScrollCallback {
        int getBottomY();

        int getTop();

        boolean onDragScroll(int x, int y, GameBoxDragGridView gridView);
    }

    private DragScrollCallback dragScrollCallback;
    /**
     * -1 means no drag. Otherwise it is the child index of the dragged tile, and it follows the
     * tile each time the tile moves to a new slot.
     */
    private int dragIndex = -1;
    /**
     * Together with downY, this is the point the finger offset is measured from; it is reset
     * whenever the tile takes a new slot.
     */
    private float downX;
    private float downY;

    public GameBoxDragGridView(Context context) {
        super(context);
    }

    public GameBoxDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragScrollCallback(DragScrollCallback callback) {
        dragScrollCallback = callback;
    }

    public boolean isDragging() {
        return dragIndex >= 0;
    }

    /**
     * Starts dragging the game at index; the add tile (the last item) can't be moved.
     */
    public void startDrag(int index, float x, float y) {
        // The last item is the add tile, so an index of count - 1 or more is refused. For example,
        // with 5 items only indices 0 to 3 can be dragged.
        if (getAdapter() instanceof GameBoxAdapter && index >= 0 && index < getAdapter().getCount() - 1) {
            dragIndex = index;
            downX = x;
            downY = y;
            // Stops the outer list from taking the moves as its own scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public void cancelDrag() {
        if (dragIndex >= 0) {
            View child = getChildAt(dragIndex);
            if (child != null) {
                child.setTranslationX(0);
                child.setTranslationY(0);
            }
            dragIndex = -1;
            GameBoxAdapter adapter = (GameBoxAdapter) getAdapter();
            // The order is saved at every drag end, even when nothing moved.
            adapter.saveModels();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dragIndex < 0) {
            return super.dispatchTouchEvent(ev);
        }
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            View child = getChildAt(dragIndex);
            child.setTranslationX(ev.getX() - downX);
            child.setTranslationY(ev.getY() - downY);
            // The tile moves only when getChildIndexAt gives another game's slot. A result below
            // 0, the add tile or the current slot leaves the order alone.
            int target = getChildIndexAt(dragIndex, x, y);
            GameBoxAdapter adapter = (GameBoxAdapter) getAdapter();
            if (target >= 0 && target < adapter.getCount() - 1 && target != dragIndex) {
                // The tile goes back to rest before the move, and the finger becomes the new
                // origin. The offset therefore starts again from zero in the new slot.
                child.setTranslationX(0);
                child.setTranslationY(0);
                adapter.moveModel(dragIndex, target);
                reorderChild(dragIndex, target);
                dragIndex = target;
                downX = ev.getX();
                downY = ev.getY();
            }
            if (dragScrollCallback != null) {
                // Called on every move, whether or not the tile changed slots. The result is
                // ignored.
                dragScrollCallback.onDragScroll(x, y, this);
            }
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            cancelDrag();
            // After the drag ends, the up or cancel event still reaches the grid's normal
            // handling.
            super.dispatchTouchEvent(ev);
        }
        // Every event during a drag is consumed, so no click or list scroll starts from it.
        return true;
    }
}
