/*
 * Keeps one shared wink image. loadImage fetches a fixed remote PNG on a background thread through
 * ImageLoader and wraps it as a BitmapDrawable. getWinkDrawable returns that drawable, or null
 * until a load has succeeded. One load can set the drawable twice: from the target the load call
 * returns, and again from WinkLoadCallback.onLoaded. getDefaultDrawable gives a bundled image, and
 * isValidDrawable tells whether a drawable still holds an unrecycled bitmap.
 */
package com.ixvotec.gamebox.ui.cheetah;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.netimageloader.ImageLoader;
import com.ixvotec.gamebox.base.netimageloader.ImageTarget;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;

public class CheetahWinkImage {

    public static final String WINK_IMAGE_URL = "http://dl.assets.example/static/res/80/c6/gamebox_wink.png"; //服务器地址

    private Context context;

    /**
     * Written on the background or loader thread and read by callers; it stays null until a load
     * succeeds.
     */
    private BitmapDrawable winkDrawable = null;

    private static CheetahWinkImage instance = null;

    public CheetahWinkImage(){
        context = GameBoxManager.getInstance().getContext();
    }

    public static CheetahWinkImage getInstance() {
        if (instance == null) {
            synchronized (CheetahWinkImage.class) {
                instance = new CheetahWinkImage();
            }
        }
        return instance;
    }


    public BitmapDrawable getWinkDrawable(){
        return winkDrawable;
    }


    /**
     *  加载眨眼图片
     */
    public void loadImage() {
        final String imgUrl = WINK_IMAGE_URL;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Without a context or a network connection nothing is fetched, and winkDrawable
                // keeps its previous value.
                if (context != null && ConnectivityUtil.isNetworkConnected(context)) {
                    ImageTarget target = ImageLoader.getInstance(GameBoxManager.getAppContext())
                            .load(context.hashCode(), imgUrl, new WinkLoadCallback(WinkLoadCallback.TYPE_DEFAULT), true);
                    if (isValidTarget(target)) {
                        winkDrawable = new BitmapDrawable(context.getResources(), target.getBitmap()) ;
                    }
                }
            }

        });
    }


    /**
     * 获取默认的眨眼图片
     */
    public BitmapDrawable getDefaultDrawable(){
        // The cast assumes the resource decodes to a bitmap drawable.
        return (BitmapDrawable) context.getResources().getDrawable(R.drawable.gamebox_tag_wink_cheetah);
    }

    public static boolean isValidTarget(ImageTarget target) {
        return target != null && !target.isFailed();
    }

    public static boolean isValidDrawable(BitmapDrawable drawable) {
        // A recycled bitmap cannot be drawn, so such a drawable counts as invalid.
        return drawable != null && drawable.getBitmap() != null
                && !drawable.getBitmap().isRecycled();
    }

    private class WinkLoadCallback implements ImageLoader.ImageLoadCallback{

        /**
         * Only this type is handled in onLoaded; any other type leaves winkDrawable unchanged.
         */
        public static final int TYPE_DEFAULT = 0;
        /**
         * 回调的类型
         */
        private int type = -1;

        public WinkLoadCallback(int type){
            this.type = type;
        }

        @Override
        public Object getTag() {
            return null;
        }

        @Override
        public boolean isCancelled() {
            // Reports the request as never cancelled.
            return false;
        }

        @Override
        public void onLoaded(ImageTarget target) {
            if (isValidTarget(target) && context != null){
                switch (type){
                    case TYPE_DEFAULT:
                        winkDrawable = new BitmapDrawable(context.getResources(), target.getBitmap());
                        break;
                    default:
                        break;
                }

            }
        }
    }

}
