/*
 * Static helpers for screen and view sizes. Most read the context's current display metrics, so
 * their figures follow the current orientation.
 */
package com.ixvotec.gamebox.base.util.system;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Density conversions and screen sizes, in pixels.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 is 22.5,
        // and adding 0.5 gives 23 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        // scaledDensity includes the user's font size setting, so text sizes follow it.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        // This is the app window's usable height, which can leave out the system bars, unlike
        // getDisplayHeight.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The whole display's height, system bars included.
     */
    public static int getDisplayHeight(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size.y;
    }

    public static float getDpi(Context context) {
        // The density bucket in dpi, e.g. 480, widened to float.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * "width*height" in pixels.
     */
    public static String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Gives a string such as "1080*1920".
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public static void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without layout params gets plain ViewGroup.LayoutParams.
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        view.setLayoutParams(params);
    }

    /**
     * A negative value keeps that margin as it is.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views whose params carry no margins are left unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
            // A value of 0 sets a margin to zero; only negative values keep the old margin.
            margins.setMargins(left < 0 ? margins.leftMargin : left, top < 0 ? margins.topMargin : top,
                    right < 0 ? margins.rightMargin : right, bottom < 0 ? margins.bottomMargin : bottom);
            view.setLayoutParams(margins);
        }
    }
}
