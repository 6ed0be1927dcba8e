/*
 * Clips AppIconImageView's drawing to a rounded rectangle that covers the whole view.
 */
package com.ixvotec.gamebox.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;

/**
 * A network image with rounded corners (7dp).
 */
public class GameCoornerImageView extends AppIconImageView {
    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public GameCoornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Worked out again on every draw from the current display metrics, so it follows any
        // density change.
        float radius = DisplayUtils.dpToPx(getContext(), 7f);
        bounds.set(0, 0, getWidth(), getHeight());
        // The path and rect are reused fields, reset and refilled on each draw instead of being
        // allocated per frame.
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Save and restore limit the clip to super's drawing, so anything drawn on this canvas
        // afterwards is not cut.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
