/*
 * Gives lazy access to a few fixed SDK resources through three accessor groups (drawables, strings
 * and bitmaps) built over the context passed in. Each group is created on first request and then
 * reused. Every getter reads the resources at call time, and the bitmap getters decode a new
 * Bitmap on each call, so callers that need one repeatedly should keep it.
 */
package com.ixvotec.gamebox.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.ixvotec.activesdk.R;

public class ResourceManager {
    private Context context = null;
    private DrawableResources drawableResources = null;
    private StringResources stringResources = null;
    private BitmapResources bitmapResources = null;

    public ResourceManager(Context context) {
        this.context = context;
    }

    /**
     * Created without locking. The groups hold no state beyond the outer context, so an extra
     * instance built during a race behaves the same.
     */
    public DrawableResources getDrawableResources() {
        if (drawableResources == null) {
            drawableResources = new DrawableResources();
        }
        return drawableResources;
    }

    public StringResources getStringResources() {
        if (stringResources == null) {
            stringResources = new StringResources();
        }
        return stringResources;
    }

    public BitmapResources getBitmapResources() {
        if (bitmapResources == null) {
            bitmapResources = new BitmapResources();
        }
        return bitmapResources;
    }

    public class DrawableResources {

        public Drawable getWinkCheetahDrawable() {
            return context.getResources().getDrawable(R.drawable.gamebox_tag_wink_cheetah);
        }
    }

    public class StringResources {

        public String getAppName() {
            return context.getResources().getString(R.string.gamebox_tag_app_name_r1);
        }
    }

    public class BitmapResources {

        /**
         * BitmapFactory.decodeResource returns null if the resource cannot be decoded; the same
         * applies to each bitmap getter below.
         */
        public Bitmap getGridShortcutBackground() {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gamebox_tag_gamebox_grid_shortcut_bg);
        }

        public Bitmap getRightCornerBitmap() {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gamebox_tag_game_box_right_corner);
        }

        public Bitmap getOverlapShortcutBackground() {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gamebox_tag_gamebox_overlap_shortcut_bg);
        }

        public Bitmap getOverlapShortcutForeIcon() {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gamebox_tag_gamebox_overlap_shortcut_fore_icon);
        }

        public Bitmap getBrokenFileIcon() {
            return BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.gamebox_tag_broken_file_icon);
        }
    }
}
