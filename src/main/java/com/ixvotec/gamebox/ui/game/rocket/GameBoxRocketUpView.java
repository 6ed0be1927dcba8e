/*
 * playRocketUp stops any earlier run, then animates progress from 0 to 1 over 800 ms, redrawing on
 * each frame. Its optional listener receives the animator's callbacks, the end among them. stop
 * silences and cancels the animator and sets progress to −1, which onDraw treats as nothing to
 * draw.
 */
package com.ixvotec.gamebox.ui.game.rocket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * The rocket that takes off when the boost is done: it climbs from the bottom of the view out at
 * the top, then the listener hears the end.
 */
public class GameBoxRocketUpView extends View {
    private static final long DURATION_MS = 800L;
    private final Paint bodyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint flamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private ValueAnimator animator;
    /**
     * Any negative value means the view draws nothing.
     */
    private float progress = -1f;

    public GameBoxRocketUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bodyPaint.setColor(0xffffffff);
        flamePaint.setColor(0xffffa726);
    }

    public void playRocketUp(Animator.AnimatorListener listener) {
        // Stopping first removes the old run's listeners, so an earlier caller does not hear this
        // run's end.
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            // Listeners go before cancel, so a stopped run never reports a cancel or an end.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        progress = -1f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (progress < 0) {
            return;
        }
        // The rocket's size follows the view's width: width / 6 wide and 2.5 times that tall.
        float width = getWidth() / 6f;
        float height = width * 2.5f;
        float cx = getWidth() / 2f;
        // At progress 0 the rocket's bottom rests on the view's bottom; at 1 its bottom reaches y
        // 0, fully above the view. With a 600 px tall, 120 px wide view, the rocket is 20 × 50,
        // and progress 0.5 gives top = 550 × 0.5 − 50 × 0.5 = 250.
        float top = (getHeight() - height) * (1 - progress) - height * progress;
        path.reset();
        // The outline is a pointed nose at the top, shoulders at 40% of the height, and straight
        // sides down to a flat base.
        path.moveTo(cx, top);
        path.lineTo(cx + width / 2, top + height * 0.4f);
        path.lineTo(cx + width / 2, top + height);
        path.lineTo(cx - width / 2, top + height);
        path.lineTo(cx - width / 2, top + height * 0.4f);
        path.close();
        canvas.drawPath(path, bodyPaint);
        // The flame is a circle of radius width / 3, centred width / 3 below the base, so it
        // touches the base.
        canvas.drawCircle(cx, top + height + width / 3, width / 3, flamePaint);
    }
}
