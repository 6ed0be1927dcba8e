/*
 * Draws a fixed-size round ball: a filled circle coloured by the percent, then a white arc from
 * the top that sweeps clockwise by the percent, then the TextView's own text on top. The clean
 * animation is driven by time: startCleanAnimation stamps a start time, and onDraw keeps
 * re-invalidating until 600 ms have passed, sweeping the arc from 0 to a full circle before it
 * returns to the percent's arc. The flip only takes effect while both startFlip and
 * setRotating(true) apply and the current animation implements AnimatedValue.
 */
package com.ixvotec.gamebox.ui.game.extra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.TextView;

import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.ui.game.extra.animation.AnimatedValue;

/**
 * The float ball: a round button showing the memory in use in per cent, with an arc for it.
 * Above 80 per cent the ball turns red, above 60 orange, else green. During a flip it turns about
 * its vertical axis by the angle its AnimatedValue animation gives; the clean animation sweeps
 * the arc round once.
 */
public class CircleBackgroundTextView extends TextView {
    private static final float SIZE_DP = 48f;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int percent;
    private boolean flipping;
    private boolean rotating;
    /**
     * -1 means no clean animation is running; otherwise it holds the start time in milliseconds.
     */
    private long cleanStart = -1;

    public CircleBackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(0xffffffff);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(DisplayUtils.dpToPx(context, 3));
        arcPaint.setColor(0xffffffff);
    }

    /**
     * showText puts the figure on the ball; animate sweeps the arc to it.
     */
    public void setPercent(int percent, boolean showText, boolean animate) {
        // Clamped to 0..100, so 130 shows as 100% and -5 as 0%.
        this.percent = Math.max(0, Math.min(100, percent));
        setText(showText ? this.percent + "%" : "");
        if (animate) {
            startCleanAnimation();
        }
        invalidate();
    }

    public int getRealWidth() {
        return DisplayUtils.dpToPx(getContext(), SIZE_DP);
    }

    public void startCleanAnimation() {
        cleanStart = System.currentTimeMillis();
        invalidate();
    }

    public void startFlip() {
        flipping = true;
    }

    public void resetFlip() {
        flipping = false;
        // Restores full width, because onDraw leaves the last flip scale in place once flipping
        // stops.
        setScaleX(1f);
    }

    public void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sides are 48 dp whatever the parent asks, so layout params cannot resize the ball.
        setMeasuredDimension(getRealWidth(), getRealWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Animation animation = getAnimation();
        if (flipping && rotating && animation instanceof AnimatedValue) {
            // The scale is |cos(angle)|: 0 degrees gives full width, 90 gives zero width and 180
            // full width again, so the ball seems to turn edge-on and back. Example: 60 degrees
            // gives 0.5.
            setScaleX((float) Math.abs(Math.cos(Math.toRadians(((AnimatedValue) animation).getValue()))));
        }
        float radius = getWidth() / 2f;
        // The comparisons are strict: 80 is orange and 81 red; 60 is green and 61 orange.
        circlePaint.setColor(percent > 80 ? 0xffe53935 : percent > 60 ? 0xfffb8c00 : 0xff43a047);
        canvas.drawCircle(radius, radius, radius, circlePaint);
        float inset = arcPaint.getStrokeWidth();
        // Inset by the stroke width so the arc's stroke stays inside the view.
        arcBounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Example: 45 per cent gives a 162-degree sweep.
        float sweep = 360f * percent / 100f;
        if (cleanStart >= 0) {
            // Example: 300 ms in, done is 0.5 and the arc sweeps 180 degrees.
            float done = (System.currentTimeMillis() - cleanStart) / 600f;
            if (done >= 1f) {
                // The animation ends on the first frame at or past 600 ms, and that frame already
                // draws the percent's arc.
                cleanStart = -1;
            } else {
                sweep = 360f * done;
                postInvalidateOnAnimation();
            }
        }
        canvas.drawArc(arcBounds, -90f, sweep, false, arcPaint);
        super.onDraw(canvas);
    }
}
