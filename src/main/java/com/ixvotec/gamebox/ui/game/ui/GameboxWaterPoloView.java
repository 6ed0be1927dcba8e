/*
 * refresh reads the used percent from MemoryInfo and sets canBoost. onDraw fills a clipped circle
 * up to that percent, with a sine wave on the surface, and writes the number in the middle.
 * setWaveActive drives the wave's phase with a repeating animator, which stopWave, showResult and
 * release all end. After an optimisation, setLastMemory takes the stored last percent, and
 * getStartMemory asks GameMemoryOptimizer for a target based on the current percent.
 */
package com.ixvotec.gamebox.ui.game.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.ui.game.GameMemoryOptimizer;
import com.ixvotec.gamebox.ui.game.MemoryInfo;
import com.nineoldandroids.animation.ValueAnimator;

/**
 * The memory ball of the title bar: a circle filled with "water" to the share of memory in use,
 * with the percent written on it. A tap on it starts a memory optimisation.
 */
public class GameboxWaterPoloView extends View {
    /**
     * Whether a tap may start an optimisation: there is memory in use to free.
     */
    public boolean canBoost = false;
    /**
     * Read as 0 to 100 by onDraw: 0 leaves the ball empty and 100 fills it.
     */
    private int percent = 0;
    private boolean showNumber = true;
    private float wavePhase = 0f;
    private ValueAnimator waveAnimator;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();

    public GameboxWaterPoloView(Context context) {
        super(context);
        init();
    }

    public GameboxWaterPoloView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        circlePaint.setColor(0x55ffffff);
        waterPaint.setColor(Color.WHITE);
        textPaint.setColor(0xff2c7eee);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Reads the memory in use again.
     */
    public void refresh() {
        percent = MemoryInfo.getUsedPercent();
        // A reading of 0 leaves nothing to free, so taps should not start an optimisation.
        canBoost = percent > 0;
        invalidate();
    }

    /**
     * The percent of memory an optimisation should bring the use down to.
     */
    public int getStartMemory() {
        return GameMemoryOptimizer.getInstance().getMemoryTarget(percent);
    }

    public void setMemoryNumber(boolean show) {
        showNumber = show;
        invalidate();
    }

    /**
     * An optimisation freed memoryKb: the ball shows the memory in use after it.
     */
    public void setLastMemory(int memoryKb) {
        // The stored percent replaces the current one only when it is positive. There is no
        // invalidate here, so the ball shows it at its next draw.
        int last = ActivityStyleHelper.getInstance(getContext()).getLastMemoryPercent();
        if (last > 0) {
            percent = last;
        }
    }

    public void showResult() {
        // Posting defers the change to the view's message queue. stopWave then invalidates, so the
        // number reappears on the next frame.
        post(new Runnable() {
            @Override
            public void run() {
                showNumber = true;
                stopWave();
            }
        });
    }

    public void setAlpha(int alpha) {
        waterPaint.setAlpha(alpha);
        // The circle keeps its base 0x55 alpha relative to the water: 255 gives 85, and 128 gives
        // 128 × 85 / 255 = 42. The text alpha is left as it is.
        circlePaint.setAlpha(alpha * 0x55 / 255);
        invalidate();
    }

    public void setWaveActive(boolean active) {
        // The null check keeps a second activation from starting a second animator.
        if (active && waveAnimator == null) {
            // The phase runs through one full turn, 0 to 2π, each second, without end, until
            // stopWave cancels it.
            waveAnimator = ValueAnimator.ofFloat(0f, (float) (2 * Math.PI));
            waveAnimator.setDuration(1000);
            waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
            waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    wavePhase = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            waveAnimator.start();
        } else if (!active) {
            stopWave();
        }
    }

    public void stopWave() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
        invalidate();
    }

    public void release() {
        stopWave();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        // water up to the percent in use, with a wave on its surface
        float level = cy + radius - 2 * radius * percent / 100f;
        wave.reset();
        wave.moveTo(cx - radius, cy + radius);
        // A point every 2 px across the diameter. The angle offset runs from −π to π, so exactly
        // one wave length fits across, with an amplitude of radius / 12.
        for (float x = cx - radius; x <= cx + radius; x += 2) {
            wave.lineTo(x, level + (float) Math.sin(wavePhase + (x - cx) / radius * Math.PI) * radius / 12f);
        }
        wave.lineTo(cx + radius, cy + radius);
        wave.close();
        canvas.save();
        // Clipping to 0.9 of the radius keeps the water and its wave inside a visible rim of the
        // outer circle.
        Path circle = new Path();
        circle.addCircle(cx, cy, radius * 0.9f, Path.Direction.CW);
        canvas.clipPath(circle);
        canvas.drawPath(wave, waterPaint);
        canvas.restore();
        if (showNumber) {
            textPaint.setTextSize(radius * 0.6f);
            // ascent is negative, so moving the baseline by half of ascent + descent centres the
            // glyphs on cy.
            canvas.drawText(percent + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
        }
    }
}
