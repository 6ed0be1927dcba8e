/*
 * Text sizes are worked out in onDraw from scaleSize: the number at 56 sp times scaleSize, the
 * unit at 1/2.5 of it and the extra line at 1/4. Shadows and gradient shaders are set on every
 * draw from the three flags. The number and unit are centred together on one baseline, with the
 * extra line centred below them. onMeasure asks for 90 dp times scaleSize in height.
 */
package com.ixvotec.gamebox.ui.game.rocket;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixvotec.gamebox.base.util.system.DisplayUtils;

/**
 * The boost result's figure: a large number, its unit beside it and an extra line under both.
 * The number and the unit are drawn with a white-to-light gradient and a soft shadow unless
 * told not to; setAlpha(int) fades the whole figure.
 */
public class GameBoxBoostShadowText extends View {
    private final Paint numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint extraPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String number = "";
    private String unit = "";
    private String extra = "";
    /**
     * Scales the measured height and every text size together. Since it only invalidates, a new
     * height needs a layout pass that this class does not ask for.
     */
    private float scaleSize = 1f;
    private boolean noShaderNumber;
    private boolean noShaderUnit;
    private boolean noShadowUnit;

    public GameBoxBoostShadowText(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (Paint paint : new Paint[]{numberPaint, unitPaint, extraPaint}) {
            paint.setColor(Color.WHITE);
        }
    }

    public void setNumber(String number) {
        this.number = number == null ? "" : number;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setExtra(String extra) {
        this.extra = extra == null ? "" : extra;
        invalidate();
    }

    public void setScaleSize(float scaleSize) {
        this.scaleSize = scaleSize;
        invalidate();
    }

    /**
     * These three flags don't invalidate; they take effect at the next draw.
     */
    public void setNoShaderNumber(boolean noShader) {
        noShaderNumber = noShader;
    }

    public void setNoShaderUnit(boolean noShader) {
        noShaderUnit = noShader;
    }

    public void setNoShadowUnit(boolean noShadow) {
        noShadowUnit = noShadow;
    }

    /**
     * 0 is transparent, 255 opaque.
     */
    public void setAlpha(int alpha) {
        numberPaint.setAlpha(alpha);
        unitPaint.setAlpha(alpha);
        extraPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 90 dp at scale 1. resolveSize keeps the height within the parent's limits; the width
        // simply takes what the spec allows.
        int height = DisplayUtils.dpToPx(getContext(), 90 * scaleSize);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // At scale 1: number 56 sp, unit 56 / 2.5 = 22.4 sp, extra 56 / 4 = 14 sp.
        float numberSize = DisplayUtils.spToPx(getContext(), 56 * scaleSize);
        numberPaint.setTextSize(numberSize);
        unitPaint.setTextSize(numberSize / 2.5f);
        extraPaint.setTextSize(numberSize / 4f);
        // The shadow blurs 2 dp and sits 1 dp below the text, in black at 0x66 alpha.
        float shadow = DisplayUtils.dpToPx(getContext(), 2);
        numberPaint.setShadowLayer(shadow, 0, shadow / 2, 0x66000000);
        // A radius of 0 removes the shadow layer from the paint, which turns the unit's shadow
        // off.
        unitPaint.setShadowLayer(noShadowUnit ? 0 : shadow, 0, noShadowUnit ? 0 : shadow / 2, 0x66000000);
        numberPaint.setShader(noShaderNumber ? null : gradient(numberSize));
        unitPaint.setShader(noShaderUnit ? null : gradient(numberSize));

        float numberWidth = numberPaint.measureText(number);
        // The number and unit are centred as one block. For example, width 300, number 120 and
        // unit 40 give left = (300 − 120 − 40) / 2 = 70, with the unit starting at 190.
        float left = (getWidth() - numberWidth - unitPaint.measureText(unit)) / 2;
        // A baseline at the number's text size puts the number's top near the top of the view.
        float baseline = numberSize;
        canvas.drawText(number, left, baseline, numberPaint);
        canvas.drawText(unit, left + numberWidth, baseline, unitPaint);
        if (extra.length() > 0) {
            // The extra line sits one and a half of its own text sizes below the shared baseline.
            canvas.drawText(extra, (getWidth() - extraPaint.measureText(extra)) / 2,
                    baseline + extraPaint.getTextSize() * 1.5f, extraPaint);
        }
    }

    private Shader gradient(float height) {
        // The gradient spans from y 0 to the number's size, so the unit, which is shorter, takes
        // only the lower part of it.
        return new LinearGradient(0, 0, 0, height, Color.WHITE, 0xffd8ecff, Shader.TileMode.CLAMP);
    }
}
