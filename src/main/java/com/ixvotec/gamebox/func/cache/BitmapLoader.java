/*
 * Loads bitmaps of installed apps' icons and of image files, and keeps up to 64 of them in an
 * LruCache keyed by task type plus key. load does the work synchronously: it checks the cache,
 * otherwise reads the file or draws the app icon into a bitmap, and caches only results that are
 * not null. loadBitmap and loadImage answer from the cache at once; otherwise they run load on
 * BackgroundThread and post the result back to the main thread through a Handler.
 */
package com.ixvotec.gamebox.func.cache;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.game.utils.EgretGameUtils;

/**
 * Bitmaps of local images: installed apps' icons (by package) and image files (by path), kept in
 * memory once loaded.
 */
public class BitmapLoader {
    private static final BitmapLoader instance = new BitmapLoader();
    /**
     * LruCache's default sizeOf counts entries, so the limit is 64 bitmaps whatever their pixel
     * size, and the least recently used entry is evicted first.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
    /**
     * Posting through the main looper makes callbacks run on the UI thread, where views may be
     * touched.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public enum TaskType {
        INSTALLED_APK, LOAD_PATH_IMG
    }

    public interface BitmapCallback {
        void onLoaded(View view, Bitmap bitmap);
    }

    public static BitmapLoader getInstance() {
        return instance;
    }

    /**
     * The icon of an installed app, or null when it isn't installed.
     */
    public Bitmap getBitmap(String pkg) {
        return load(pkg, TaskType.INSTALLED_APK);
    }

    private Bitmap load(String key, TaskType type) {
        if (key == null) {
            return null;
        }
        // The cache key is the enum name followed by the key; for example, INSTALLED_APK with
        // "a.b" gives "INSTALLED_APKa.b", so an icon and a file path with the same string do not
        // collide.
        Bitmap bitmap = cache.get(type + key);
        if (bitmap == null) {
            bitmap = type == TaskType.LOAD_PATH_IMG ? EgretGameUtils.loadBitmap(key)
                    : toBitmap(PackageUtils.getAppIcon(GameBoxManager.getAppContext(), key));
            // Failures are not cached, so a missing app or file is tried again on the next
            // request.
            if (bitmap != null) {
                cache.put(type + key, bitmap);
            }
        }
        return bitmap;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is returned directly, without drawing.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // rejecting a zero or negative size; for example, a plain color drawable becomes a 1x1
        // bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns the bitmap at once when it is in memory. Otherwise it is loaded in the background and
     * handed to the callback on the main thread, and null is returned.
     */
    public Bitmap loadBitmap(final View view, final String key, final TaskType type, final BitmapCallback callback) {
        // A null key skips the lookup; load then returns null, and the callback receives null.
        Bitmap cached = key == null ? null : cache.get(type + key);
        if (cached != null) {
            return cached;
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread. load checks the cache again, so a bitmap cached in the
                // meantime by another request is reused.
                final Bitmap bitmap = load(key, type);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the bitmap is still loaded and cached, but nobody
                        // is told.
                        if (callback != null) {
                            callback.onLoaded(view, bitmap);
                        }
                    }
                });
            }
        });
        // Null here means the load is pending, and it is also the final result for a null key.
        return null;
    }

    public void loadImage(ImageView view, String key, TaskType type) {
        Bitmap bitmap = loadBitmap(view, key, type, new BitmapCallback() {
            @Override
            public void onLoaded(View view, Bitmap bitmap) {
                // A null result leaves the view's current image as it is.
                if (bitmap != null) {
                    ((ImageView) view).setImageBitmap(bitmap);
                }
            }
        });
        // On a cache hit the image is set here, and the callback is never called.
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
