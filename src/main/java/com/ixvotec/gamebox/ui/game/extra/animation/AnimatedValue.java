/*
 * Exposes an animation's current value so a drawing view can read it.
 */
package com.ixvotec.gamebox.ui.game.extra.animation;

/**
 * A value that an animation drives and a view reads when it draws.
 */
public interface AnimatedValue {
    void setValue(float value);

    float getValue();

    /**
     * 0 for a plain float.
     */
    int getValueType();
}
