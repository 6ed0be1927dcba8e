/*
 * Holds child views without passing their layout, redraw or focus requests up the view tree.
 * requestLayout and forceLayout only mark this container and call the listener's onLayoutChanged.
 * invalidateChildInParent calls onInvalidate and returns null, which ends the framework's upward
 * invalidate walk. The focus and system-window callbacks do nothing. The listener can then decide
 * on its own when to relayout or redraw.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

public class PicksPreloadCcontainer extends FrameLayout {
    private InvalidateListener listener = null;
    public PicksPreloadCcontainer(Context context) {
        super(context);
    }

    public PicksPreloadCcontainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildInvalidateListener(InvalidateListener listener)
    {
        this.listener = listener;
    }
    public void detachChild(View child)
    {
        // Uses ViewGroup.detachViewFromParent, which removes the child from the children array
        // without requesting layout or a redraw.
        detachViewFromParent(child);
    }
    /**
     * Calls super.forceLayout directly, so the listener is not notified, unlike with the
     * overridden forceLayout.
     */
    public void relayout(){super.forceLayout();}
    @Override
    public void requestLayout() {
        // Marks only this view. Unlike the usual requestLayout, it does not reach the parent, so
        // the listener is the only path by which the change leaves this container.
        super.forceLayout();
        if(null != listener) {listener.onLayoutChanged();}
    }

    @Override
    public void forceLayout() {
        super.forceLayout();
        if(null != listener) {listener.onLayoutChanged();}
    }

    @Override
    public ViewParent invalidateChildInParent(final int[] location, final Rect dirty) {
        if(null != listener) {listener.onInvalidate();}
        return null;
    }

    @Override
    protected void onDetachedFromWindow() {
        if(null != listener) {listener.onDetach(); }
    }

    @Override
    public void recomputeViewAttributes(View child) {
        ;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        // Returning null means focus navigation finds no target through this container.
        return null;
    }

    @Override
    public void requestFitSystemWindows() {
        ;
    }

    @Override
    public void requestTransparentRegion(View child) {
        ;
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        ;
    }

    @Override
    public void clearChildFocus(View child) {
        ;
    }

    @Override
    public void focusableViewAvailable(View child) {
        ;
    }
    public interface InvalidateListener
    {
        void onInvalidate();
        void onLayoutChanged();
        void onDetach();
    }
}
