/*
 * Each loadImage call records its URL, shows a placeholder and passes ImageLoader a callback. The
 * callback compares its URL with the view's current one, so a late result for a reused view is
 * dropped. The owner id passed along is the hash of the view's context, shared by every view on
 * one screen.
 */
package com.ixvotec.gamebox.base.netimageloader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows an image loaded by URL through ImageLoader.
 */
public class AppIconImageView extends ImageView {
    public static final int STATUS_LOADED = 1;
    /**
     * 0 until set, so the grey placeholder is the default.
     */
    private int defaultImageType = 0;
    /**
     * The URL of the latest request. Callbacks from earlier requests compare against it to know
     * they are stale.
     */
    private String url;

    public interface OnLoadListener {
        void onLoadResult(int status);
    }

    public AppIconImageView(Context context) {
        super(context);
    }

    public AppIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * -1 shows nothing while the image loads; any other type a plain grey placeholder.
     */
    public void setDefaultImageType(int type) {
        defaultImageType = type;
    }

    public void loadImage(String url, boolean download) {
        loadImage(url, download, null, ImageLoader.TYPE_ICON);
    }

    /**
     * With download false, only a cached image is shown now; the load waits for
     * ImageLoader.resumeLoading.
     */
    public void loadImage(final String url, boolean download, final OnLoadListener listener, int type) {
        this.url = url;
        // The placeholder is set before the load. When ImageLoader finds the image in memory or on
        // disk it calls onLoaded at once and replaces the placeholder right away.
        setImageDrawable(defaultImageType < 0 ? null : new ColorDrawable(Color.LTGRAY));
        ImageLoader.getInstance(getContext()).loadImageOfType(getContext().hashCode(), url,
                new ImageLoader.ImageLoadCallback() {
                    @Override
                    public boolean isCancelled() {
                        // The check runs against the field, not the captured URL, so any later
                        // loadImage call with a different URL cancels this one.
                        return url == null || !url.equals(AppIconImageView.this.url);
                    }

                    @Override
                    public void onLoaded(ImageTarget target) {
                        target.display(AppIconImageView.this, getContext().hashCode());
                        // The listener hears only of success. A failed download never calls it.
                        if (listener != null) {
                            listener.onLoadResult(STATUS_LOADED);
                        }
                    }

                    @Override
                    public Object getExtra() {
                        return null;
                    }
                }, download, type);
    }

    /**
     * Frees the images held in memory, when the screen that showed them closes.
     */
    public static void clearCache(Context context) {
        // This clears the memory cache of the shared loader, so images for every screen are
        // dropped, not only this view's.
        ImageLoader.getInstance(context).clearMemoryCache();
    }
}
