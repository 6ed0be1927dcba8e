/*
 * Scales bitmaps to a fixed 48 dp square, with the pixel size worked out once from the first
 * context that is passed in.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixvotec.gamebox.base.util.system.DisplayUtils;

/**
 * Brings launcher icons to the size the guide dialog shows them at.
 */
public class IconProcessor {
    private static final int ICON_DP = 48;
    private static IconProcessor instance;
    /**
     * Computed from the app context's density when the single instance is made; contexts passed in
     * later do not change it.
     */
    private final int size;

    private IconProcessor(Context context) {
        size = DisplayUtils.dpToPx(context, ICON_DP);
    }

    /**
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized IconProcessor getInstance(Context context) {
        if (instance == null) {
            instance = new IconProcessor(context.getApplicationContext());
        }
        return instance;
    }

    public Bitmap processIcon(Bitmap icon) {
        // Both sides get the same size, so an icon that is not square is stretched; filtering is
        // on for smoother scaling.
        return Bitmap.createScaledBitmap(icon, size, size, true);
    }
}
