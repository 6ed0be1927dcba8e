/*
 * Pairs a URL with its decoded bitmap and sets the bitmap on an ImageView.
 */
package com.ixvotec.gamebox.base.netimageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * A loaded image, ready to show.
 */
public class ImageTarget {
    private final String url;
    private final Bitmap bitmap;

    public ImageTarget(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void display(ImageView view, int ownerId) {
        // A recycled bitmap cannot be drawn, so it is skipped and the view keeps what it already
        // showed. ownerId is not used.
        if (view != null && bitmap != null && !bitmap.isRecycled()) {
            view.setImageBitmap(bitmap);
        }
    }
}
