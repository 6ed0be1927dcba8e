/*
 * Lays adapter views out as a grid of columnCount columns and turns raw touches into item-click
 * and item-long-click callbacks. onLayout creates any missing children from the adapter,
 * updateLayoutParams packs them into rows and columns by columnSpan, and layoutChildren positions
 * them. reorderChild moves one child to a new index and slides the others from their old
 * positions, with requestLayout suppressed while it runs. A data-set change drops all children so
 * the next layout rebuilds them, and touch-up is also forwarded to an optional accelerate view.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

public class GameBoxBaseDragView extends AdapterView<BaseAdapter> {

    /**
     * -1 means no child under a point and is the default row and column; passed as an index to
     * addViewInLayout it appends the child.
     */
    private static final int INVALID_POSITION = -1;

    private static final int INVALID_ID = -1;

    /**
     * Last touch coordinates, updated on every dispatched event and read by the long-press
     * runnable; -1 when no touch is active.
     */
    private int touchX = -1;

    private int touchY = -1;

    private int columnCount = 4;

    private int spacing = 0;

    private int contentHeight = 0;

    private Rect hitRect = new Rect();

    /**
     * While true, requestLayout calls are ignored so the layout done inside reorderChild is not
     * overridden.
     */
    private boolean reordering = false;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PRESSED = 1;
    private static final int STATE_LONG_PRESSED = 2;
    /**
     * IDLE moves to PRESSED on down and to LONG_PRESSED when the long-press runnable fires, then
     * back to IDLE on up or cancel. A click is delivered only if the state is still PRESSED at up,
     * so a long press suppresses the click.
     */
    private int touchState = STATE_IDLE;
    private int pressedPosition;

    private int downX;
    private int downY;

    private BaseAdapter adapter = null;

    private Runnable longPressRunnable;

    /**
     * The one background transition currently running; it is reset and cleared in resetTouchState.
     */
    private TransitionDrawable transitionDrawable = null;

    /**
     * Removing all children is needed because onLayout only creates children for indexes that have
     * no view yet, so stale children would otherwise be kept.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            reordering = false;
            removeAllViewsInLayout();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
        }

    };

    public GameBoxBaseDragView(Context context) {
        super(context);
    }

    public GameBoxBaseDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameBoxBaseDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public BaseAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    /**
     * Moves the observer from the old adapter to the new one, then drops every child so they are
     * rebuilt from the new adapter.
     */
    @Override
    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataSetObserver);
        }

        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public void setSelection(int position) {
    }

    /**
     * getChildAt returns null for indexes past the current children, so only missing items are
     * built, with a provisional row and column taken from the index. addViewInLayout with true
     * avoids triggering another layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (adapter != null) {
            int childCount = adapter == null ? 0 : adapter.getCount();
            if (childCount >= 1) {
                // add view
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    if (child == null) {
                        child = adapter.getView(i, null, GameBoxBaseDragView.this);
                        LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                        lp.row = i / columnCount;
                        lp.column = i % columnCount;
                        lp.position = i;
                        addViewInLayout(child, INVALID_POSITION, lp, true);
                    }
                }

                updateLayoutParams();
                layoutChildren(-1, false);
            }
        }
    }

    /**
     * The child keeps its layout params and moves to index to, shifting the children between the
     * two indexes by one. Every child except the moved one slides from its old place; the
     * adapter's data is not touched here.
     */
    protected void reorderChild(int from, int to) {
        reordering = true;
        if (from != to) {
            View view = getChildAt(from);
            view.clearAnimation();
            removeViewInLayout(view);
            addViewInLayout(view, to, view.getLayoutParams());
        }

        contentHeight = computeContentHeight();
        updateLayoutParams();
        layoutChildren(to, true);
        reordering = false;
    }

    @Override
    public void requestLayout() {
        if (!reordering) {
            super.requestLayout();
        }
    }

    /**
     * Width math with a 1000px measured width and spacing 10: content width 980, column width (980
     * - 30) / 4 = 237, and column 2 starts at 10 + 247 * 2 = 504. A new row starts below the
     * tallest child of the previous row, and a child with column -1 spans the full width.
     */
    protected Rect layoutChildren(int excludeIndex, boolean animation) {
        int y = spacing;
        int group = 0;
        int groupHeight = 0;

        int contentWidth = getMeasuredWidth() - 2 * spacing;
        int columnWidth = (contentWidth - (columnCount - 1) * spacing) / columnCount;
        int count = adapter.getCount();
        if (animation) {
            // When animating, the last adapter item is not laid out again and keeps its current
            // position.
            count--;
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // The current position is captured before relayout so the animation can start from it.
            Point before = new Point(child.getLeft(), child.getTop());

            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int width = lp.column == INVALID_POSITION ? contentWidth : lp.columnSpan * (spacing + columnWidth) - spacing;
            measureItem(child, width, lp.height);
            if (group != lp.row) {
                y += groupHeight + spacing;
                groupHeight = 0;
            }
            group = lp.row;
            groupHeight = Math.max(groupHeight, child.getMeasuredHeight());
            int x = spacing + (lp.column == INVALID_POSITION ? 0 : (spacing + columnWidth) * lp.column);
            child.layout(x, y, x + width, y + child.getMeasuredHeight());

            Point after = new Point(x, y);
            if (animation && i != excludeIndex) {
                animateChild(child, before, after);
            }
        }

        return null;
    }

    /**
     * Translates from the old position's offset to zero over 150ms, so the child appears to slide
     * from where it was to its new place; fill is off so no offset remains afterwards.
     */
    protected final void animateChild(View child, Point before, Point after) {
        child.clearAnimation();
        TranslateAnimation anim = new TranslateAnimation(Animation.ABSOLUTE, -after.x + before.x, Animation.ABSOLUTE, 0, Animation.ABSOLUTE,
                -after.y + before.y, Animation.ABSOLUTE, 0);
        anim.setDuration(150);
        anim.setFillEnabled(false);
        anim.setFillAfter(false);
        child.startAnimation(anim);
    }

    /**
     * WRAP_CONTENT is measured unconstrained; any other value is treated as an exact size in
     * pixels.
     */
    protected void measureItem(View child, int width, int height) {
        int mh = height == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec
                .makeMeasureSpec(height, MeasureSpec.EXACTLY);
        int mw = width == ViewGroup.LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : MeasureSpec
                .makeMeasureSpec(width, MeasureSpec.EXACTLY);
        child.measure(mw, mh);
    }

    /**
     * Returns the first child, other than excludeIndex, whose hit rectangle contains the point in
     * this view's coordinates, or -1.
     */
    protected int getChildIndexAt(int excludeIndex, int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            if (i != excludeIndex) {
                View child = getChildAt(i);
                child.getHitRect(hitRect);
                if (hitRect.contains(x, y)) {
                    return i;
                }
            }
        }
        return INVALID_POSITION;
    }

    /**
     * A click is delivered only when the release lands on the same child that was pressed.
     */
    private void handleClick(MotionEvent ev) {
        int touchPosition = getChildIndexAt(INVALID_POSITION, (int) ev.getX(), (int) ev.getY());
        if (touchPosition != INVALID_POSITION && touchPosition == pressedPosition) {
            performItemClick(getChildAt(touchPosition), touchPosition, adapter.getItemId(touchPosition));
        }
    }

    private void performLongPress(int index) {
        View child = getChildAt(index);
        long itemId = adapter.getItemId(index);
        OnItemLongClickListener listener = getOnItemLongClickListener();
        if (listener != null) {
            listener.onItemLongClick(this, child, index, itemId);
        }
    }

    /**
     * The runnable is created once and reposted on each down with the system long-press timeout;
     * when it fires it checks that the state is still PRESSED and the finger is still over the
     * pressed child.
     */
    private void postLongPress() {
        if (longPressRunnable == null) {
            longPressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (touchState == STATE_PRESSED) {
                        int child = getChildIndexAt(-1, touchX, touchY);
                        if (child != -1 && child == pressedPosition) {
                            performLongPress(child);
                            touchState = STATE_LONG_PRESSED;
                        }
                    }
                }
            };
        }
        postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Only one transition runs at a time; its duration equals the long-press timeout, so the
     * background change finishes when a long press fires.
     */
    protected void startBackgroundTransition(View child) {
        if (child != null && transitionDrawable == null && child.getBackground() != null
                && child.getBackground().getCurrent() instanceof TransitionDrawable) {
            TransitionDrawable transitionDrawable = (TransitionDrawable) child.getBackground().getCurrent();
            this.transitionDrawable = transitionDrawable;
            transitionDrawable.startTransition(ViewConfiguration.getLongPressTimeout());
        }
    }

    protected void resetBackgroundTransition() {
        if (transitionDrawable != null) {
            transitionDrawable.resetTransition();
            transitionDrawable = null;
        }
    }

    /**
     * Uses the full width from the spec and the computed grid height, ignoring the height spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode() || adapter == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            contentHeight = computeContentHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight);
        }
    }

    /**
     * Every row is given the height of the first item, measured from an adapter view when no child
     * exists yet. For 9 items in 4 columns the loop runs at 0, 4 and 8, giving 3 rows and height
     * 3h + 2 * spacing.
     */
    private int computeContentHeight() {
        int contentHeight = 0;
        int count = adapter == null ? 0 : adapter.getCount();
        int height = 0;
        if (count > 0) {
            View view = getChildAt(0);
            view = view == null ? adapter.getView(0, null, this) : view;
            LayoutParams lp = new LayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            measureItem(view, lp.width, lp.height);
            height = view.getMeasuredHeight();
        }

        int columns = columnCount;
        for (int i = 0; i < count; i += columns) {
            contentHeight += height;
            if (i + columns < count) {
                contentHeight += spacing;
            }
        }
        return contentHeight;
    }

    /**
     * Packs children left to right by columnSpan. With spans of 1, children 0 to 3 get row 0 and
     * columns 0 to 3, and the running span reaching 4 starts row 1 at child 4. A child whose span
     * would push the total past columnCount keeps its previous row and column, and a new row
     * begins after it.
     */
    private void updateLayoutParams() {
        int column = 0;
        int columnSpan = 0;
        int row = 0;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                lp.position = i;
                columnSpan += lp.columnSpan;
                if (columnSpan <= columnCount) {
                    lp.row = row;
                    lp.column = column;
                    column = columnSpan;
                }
                if (columnSpan >= columnCount) {
                    row++;
                    column = 0;
                    columnSpan = 0;
                }
                child.setLayoutParams(lp);
            }
        }
    }

    /**
     * The pressed child is recorded before the long-press check is posted, because the runnable
     * compares against it.
     */
    private void handleDown(MotionEvent ev) {
        downX = (int) ev.getX();
        downY = (int) ev.getY();
        pressedPosition = getChildIndexAt(INVALID_POSITION, (int) ev.getX(), (int) ev.getY());
        postLongPress();
        touchState = STATE_PRESSED;
    }

    /**
     * When a child's drawable state changes, for example on press, its background starts fading if
     * its current background is a TransitionDrawable.
     */
    @Override
    public void childDrawableStateChanged(View child) {
        startBackgroundTransition(child);
        super.childDrawableStateChanged(child);
    }

    /**
     * Cancels any pending long press so it cannot fire after the finger is lifted.
     */
    private void resetTouchState() {
        resetBackgroundTransition();
        removeCallbacks(longPressRunnable);
        touchState = STATE_IDLE;
        touchX = -1;
        touchY = -1;
    }

    /**
     * Touch state is tracked here before events reach the children, and every event is still
     * passed on through super. Move events leave the state unchanged; any action other than down,
     * move or up resets it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() == 0) {
            return super.dispatchTouchEvent(ev);
        } else {
            touchX = (int) ev.getX();
            touchY = (int) ev.getY();
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
                if (touchState == STATE_PRESSED) {
                    handleClick(ev);
                }
                resetTouchState();
                if (mGameBoxAccelerateView != null) {
                    // Raw screen coordinates are passed because the accelerate view lies outside
                    // this view's coordinate space.
                    mGameBoxAccelerateView.onTouchUp(ev.getRawX(), ev.getRawY());
                }
                break;

            default:
                resetTouchState();
                break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    /**
     * Per-child layout information associated with GameBoxBaseDragView.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Width is always MATCH_PARENT; a MATCH_PARENT height is replaced with WRAP_CONTENT so
         * items size to their content.
         */
        public LayoutParams(int height) {
            super(MATCH_PARENT, height);
            if (this.height == MATCH_PARENT)
                this.height = WRAP_CONTENT;
        }

        /**
         * Copies the source size and then forces full width and replaces a MATCH_PARENT height
         * with WRAP_CONTENT.
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            normalizeSize();
        }

        private void normalizeSize() {
            if (width != MATCH_PARENT)
                width = MATCH_PARENT;
            if (height == MATCH_PARENT)
                height = WRAP_CONTENT;
        }

        public static final int MATCH_PARENT = -1;

        /**
         * Horizontal span of the child. Default value is 1.
         * <p/>
         * The value is used to calculate the view's width
         */
        public int columnSpan = 1;

        // layout information
        public int position = INVALID_POSITION;

        /**
         * Indicates which row the item is displayed.
         */
        public int row = INVALID_POSITION;

        /**
         * Indicates which column the item is displayed.
         */
        public int column = INVALID_POSITION;
    }

    /**
     * Optional; when null, touch-up is not forwarded.
     */
    private GameBoxAccelerateView mGameBoxAccelerateView;

    public void setmGameBoxAccelerateView(GameBoxAccelerateView accelerateView) {
        this.mGameBoxAccelerateView = accelerateView;
    }
}
