/*
 * A ListView that registers itself as its own scroll listener, works out the direction of a
 * touch-driven scroll and forwards scroll events, plus direction updates, to one
 * OnListScrollListener. It logs draw timings of the list and of each child through
 * LoadTimeTracker. When the hosting GameBoxActivity says the list should handle swipes, it takes
 * over all touch events and reports an upward swipe past the threshold to that activity.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 游戏盒子游戏列表
 */
public class GameListView extends ListView implements AbsListView.OnScrollListener {
    public static final int DIRECTION_NONE = -1;
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_UP = 2;

    /**
     * Reset to DIRECTION_NONE each time a finger starts a scroll.
     */
    private int scrollDirection = DIRECTION_NONE;
    private boolean scrolling = false;

    private OnListScrollListener scrollListener = null;

    /**
     * First and last visible positions from the previous onScroll call, compared with the new ones
     * to find the direction.
     */
    private int lastFirstVisible = 0;
    private int lastLastVisible = 0;

    private static float swipeThreshold = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 30);
    private float touchStartY;

    public GameListView(Context context) {
        super(context);
        init(context);
    }

    public GameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GameListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // this is an AbsListView.OnScrollListener, so this calls the inherited setter; the
        // overload below only stores the outside listener.
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                scrolling = false;
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                scrolling = true;
                scrollDirection = DIRECTION_NONE;
                break;
            // A fling leaves scrolling true, so a fling after a touch scroll keeps reporting
            // directions until the list is idle.
            case OnScrollListener.SCROLL_STATE_FLING:
                break;
            default:
                break;
        }

        if (scrollListener != null) {
            scrollListener.onListScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onListScrolled(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        // getLastVisiblePosition returns -1 when nothing is shown; it is clamped to 0.
        int lastVisiblePos = Math.max(view.getLastVisiblePosition(), 0);

        if (scrolling) {
            // Moving from first item 3 to 4 counts as DOWN and 4 to 3 as UP; the listener hears it
            // on every call where positions move, not only when the direction flips, and nothing
            // when they stay the same.
            if (firstVisibleItem > lastFirstVisible || lastVisiblePos > lastLastVisible) {
                scrollDirection = DIRECTION_DOWN;
                if (scrollListener != null) {
                    scrollListener.onScrollDirectionChanged(view, firstVisibleItem, visibleItemCount,
                        totalItemCount, scrollDirection);
                }
            } else if (firstVisibleItem < lastFirstVisible || lastVisiblePos < lastLastVisible){
                scrollDirection = DIRECTION_UP;
                if (scrollListener != null) {
                    scrollListener.onScrollDirectionChanged(view, firstVisibleItem, visibleItemCount,
                        totalItemCount, scrollDirection);
                }
            }
        }

        // Updated even when not scrolling, so the next touch scroll compares against the current
        // position.
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = lastVisiblePos;
    }

    public void setOnScrollListener(OnListScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long startTime = SystemClock.uptimeMillis();

        super.dispatchDraw(canvas);

        long endTime = SystemClock.uptimeMillis();

        LoadTimeTracker.logDebug("=list view draw time: " + (endTime - startTime) +
                " from start: " + (endTime - LoadTimeTracker.getInstance().getApplicationStart()));
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        long startTime = SystemClock.uptimeMillis();

        boolean result = super.drawChild(canvas, child, drawingTime);

        long endTime = SystemClock.uptimeMillis();

        LoadTimeTracker.logDebug("==list child draw time: " + (endTime - startTime) +
                " from start: " + (endTime - LoadTimeTracker.getInstance().getApplicationStart()) +
                " child " + child);

        return result;
    }

    public interface OnListScrollListener {
        void onListScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onListScrollStateChanged(AbsListView view, int scrollState);
        void onScrollDirectionChanged(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                      int totalItemCount, int scrollDirection);
    }

    public boolean getGameListViewEvent() {
        if (getContext() == null) {
            return false;
        }
        // The context is cast to GameBoxActivity; a null context means no swipe handling.
        return ((GameBoxActivity) getContext()).shouldListViewHandleSwipe();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Otherwise super is never called: the list neither scrolls nor passes touches to its rows
        // while swipe handling is on, and every event is consumed.
        if (!getGameListViewEvent()) {
            return super.dispatchTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Positive for an upward move: down at 900 and up at 700 gives 200, which counts
                // once it reaches swipeThreshold.
                float moveDistance = touchStartY - event.getY();
                if (moveDistance >= swipeThreshold) {
                    ((GameBoxActivity) getContext()).onSwipeUp();
                    if (((GameBoxActivity) getContext()).boostRunning)
                        ((GameBoxActivity) getContext()).onSwipeUpWhileBoosting();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                touchStartY = 0;
                break;
        }

        return true;
    }

}
