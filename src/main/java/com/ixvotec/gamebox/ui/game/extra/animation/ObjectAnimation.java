/*
 * Animates a float from startValue to endValue for an Android View, keeps it in currentValue for
 * getValue, and asks the view to redraw only when the value changes.
 */
package com.ixvotec.gamebox.ui.game.extra.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ObjectAnimation extends Animation implements AnimatedValue {
    View view;
    float startValue;
    float endValue;
    float currentValue;

    public ObjectAnimation(View view, float start, float end) {
        if (view == null) {
            throw new NullPointerException("ObjectAnimation(), view can't be null");
        }

        this.view = view;
        startValue = start;
        endValue = end;
    }

    /**
     * reset the start and end Value.
     * @param start new start Value.
     * @param end new end Value.
     */
    public void setRange(float start, float end) {
        startValue = start;
        endValue = end;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: start 10, end 50 at 0.25 gives 10 + 40 × 0.25 = 20. Values
        // set by setRange apply from the next frame, and a value set by setValue is overwritten by
        // that frame's result.
        float value = startValue + (endValue - startValue) * interpolatedTime;
        if (value != currentValue) {
            currentValue = value;
            view.invalidate();
        }
    }

    @Override
    public void setValue(float value) {
        currentValue = value;
    }

    @Override
    public float getValue() {
        return currentValue;
    }

    @Override
    public int getValueType() {
        return 0;
    }
}
