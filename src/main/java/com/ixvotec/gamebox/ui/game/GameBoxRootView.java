/*
 * Root FrameLayout of the game box screen: it logs how long each measure, layout and draw pass
 * takes through LoadTimeTracker, fires a one-shot listener after a draw, and turns an upward swipe
 * into calls on the hosting GameBoxActivity when that activity allows it. Both constructors cast
 * the context to GameBoxActivity, so the view can only live in that activity; any other context
 * throws ClassCastException.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 游戏盒子根视图
 */
public class GameBoxRootView extends FrameLayout {
    private long frameStartTime = 0;
    /**
     * End time of the previous dispatchDraw, 0 until the first one, used to log the gap between
     * draws.
     */
    private long lastDrawTime = 0;

    private boolean pendingDraw;

    private GameBoxActivity activity;

    /**
     * Shared by all instances and computed once, from the app context, when the class is loaded.
     */
    private static float swipeThreshold = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 30);
    private float touchStartY;

    public GameBoxRootView(Context context) {
        super(context);
        activity = (GameBoxActivity) context;
    }

    public GameBoxRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (GameBoxActivity) context;
    }

    private OnDrawOnceListener drawOnceListener;
    public void setDrawOnceListener(OnDrawOnceListener listener) {
        drawOnceListener = listener;
    }

    public static interface OnDrawOnceListener {
        public void onDrawOnce();
    }

    private void notifyDrawOnce() {
        if (drawOnceListener != null) {
            drawOnceListener.onDrawOnce();
            // Cleared after the first call, so the listener fires on one draw only and has to be
            // set again to fire again.
            drawOnceListener = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long startTime = SystemClock.uptimeMillis();

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        long endTime = SystemClock.uptimeMillis();
        LoadTimeTracker.logDebug("measure time: " + (endTime - startTime) +
                " from start: " + (endTime - LoadTimeTracker.getInstance().getApplicationStart()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        long startTime = SystemClock.uptimeMillis();

        super.onLayout(changed, l, t, r, b);

        long endTime = SystemClock.uptimeMillis();
        LoadTimeTracker.logDebug("layout time: " + (endTime - startTime) +
                " from start: " + (endTime - LoadTimeTracker.getInstance().getApplicationStart()));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long startTime = SystemClock.uptimeMillis();

        super.dispatchDraw(canvas);

        notifyDrawOnce();

        long endTime = SystemClock.uptimeMillis();
        long sinceStart = endTime - LoadTimeTracker.getInstance().getApplicationStart();
        // The first draw logs a gap of 0 instead of the whole time since uptime began.
        long lastGap = (lastDrawTime == 0 ? 0 : endTime - lastDrawTime);
        lastDrawTime = endTime;

        LoadTimeTracker.logDebug("draw time: " + (endTime - startTime) + " gap: " + lastGap +
            " from start: " + sinceStart);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no activity, or when the activity declines, touches take the normal FrameLayout
        // path.
        if (activity == null || !activity.shouldRootViewHandleSwipe()) {
            return super.onTouchEvent(event);
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Y grows downward, so a finger moving up gives a positive value: down at 800 and up
            // at 650 gives 150.
            float moveDistance = touchStartY - event.getY();
            if (moveDistance >= swipeThreshold) {
                activity.onSwipeUp();
                // onSwipeUpWhileBoosting is an extra call after onSwipeUp, made only while the
                // activity's boostRunning flag is set.
                if (activity.boostRunning)
                    activity.onSwipeUpWhileBoosting();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            touchStartY = 0;
        }

        // Consuming ACTION_DOWN is what makes the later ACTION_UP arrive here; while swipe
        // handling is on, every event is consumed.
        return true;
    }
}
