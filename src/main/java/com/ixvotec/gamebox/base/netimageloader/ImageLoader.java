/*
 * A singleton that loads images, first from an LRU memory cache, then from the disk record read
 * through CacheStore. When both miss, it either queues the load in deferred (download false) or
 * sends an ImageTask. The task's response is decoded, stored in memory and handed to the callback.
 * resumeLoading drains deferred and reissues each load with download on. A callback whose
 * isCancelled returns true is skipped at every delivery point.
 */
package com.ixvotec.gamebox.base.netimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.ixvotec.gamebox.base.netimageloader.db.CachePathResolver;
import com.ixvotec.gamebox.base.netimageloader.db.CacheRecord;
import com.ixvotec.gamebox.base.netimageloader.db.CacheStore;
import com.ixvotec.gamebox.base.netimageloader.db.IDBModel;
import com.ixvotec.gamebox.base.util.compress.GzipUtil;

import org.apache.http.NameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads images by URL: from memory, else from the disk cache the request framework keeps, else
 * over HTTP through a NetworkTask. A load that may not download (e.g. while a list flings) waits
 * until resumeLoading.
 */
public class ImageLoader {
    /**
     * Passed on unchanged as the type argument of the task's send.
     */
    public static final int TYPE_ICON = 2;
    public static final int TYPE_IMAGE = 5;
    private static ImageLoader instance;
    private final Context context;
    private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 16 * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Counted in bytes so the capacity above limits memory, not the number of entries.
            return value.getByteCount();
        }
    };
    /**
     * Each entry is {url, callback}. Every access synchronizes on the list itself.
     */
    private final List<Object[]> deferred = new ArrayList<Object[]>();

    private ImageLoader(Context context) {
        // Holds the application context, so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstance(Context context) {
        // The first caller's context is the one kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public interface ImageLoadCallback {
        boolean isCancelled();

        void onLoaded(ImageTarget target);

        Object getExtra();
    }

    public ImageTarget loadImage(int ownerId, String url, ImageLoadCallback callback, boolean download) {
        return loadImageOfType(ownerId, url, callback, download, TYPE_ICON);
    }

    /**
     * Returns the image at once when it is in memory or on disk (the callback is then called
     * too), else null: the callback hears of it once downloaded.
     */
    public ImageTarget loadImageOfType(int ownerId, final String url, final ImageLoadCallback callback,
                                       boolean download, int type) {
        // A null or empty URL returns null without calling the callback.
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap == null) {
            // A disk miss, an unreadable record or undecodable bytes all give null, and the load
            // falls through to the deferred queue or the network.
            bitmap = decode(readDisk(url));
            if (bitmap != null) {
                memory.put(url, bitmap);
            }
        }
        if (bitmap != null) {
            ImageTarget target = new ImageTarget(url, bitmap);
            // A disk hit is cached in memory before delivery, so the next load of the URL is
            // served from memory.
            if (callback != null && !callback.isCancelled()) {
                callback.onLoaded(target);
            }
            return target;
        }
        if (!download) {
            // The callback is stored, not called. Deferring the same URL twice queues it twice.
            synchronized (deferred) {
                deferred.add(new Object[]{url, callback});
            }
            return null;
        }
        // Concurrent requests are not merged: two loads of one uncached URL send two tasks.
        new ImageTask(url).send(new ResponseListener() {
            @Override
            public void onResponse(int requestId, Response response) {
                Bitmap loaded = decode(response.getRawData());
                // Only a successful response that decodes to an image is cached and delivered. On
                // any failure the callback is never called.
                if (response.getResponseCode() == Response.ResponseCode.Succeed && loaded != null) {
                    memory.put(url, loaded);
                    if (callback != null && !callback.isCancelled()) {
                        callback.onLoaded(new ImageTarget(url, loaded));
                    }
                }
            }

            @Override
            public void onProgress(int phase, int requestId, long transferred, long total) {
            }
        }, false, type, null);
        // Null means the image, if it loads at all, arrives through the callback.
        return null;
    }

    /**
     * Downloads the images whose loads were held back.
     */
    @SuppressWarnings("unchecked")
    public void resumeLoading() {
        List<Object[]> pending;
        synchronized (deferred) {
            // Copied and cleared under the lock, so the reissued loads run without holding it.
            // Loads deferred meanwhile wait for the next resume.
            pending = new ArrayList<Object[]>(deferred);
            deferred.clear();
        }
        for (Object[] load : pending) {
            // Every deferred load is reissued with owner 0 and TYPE_ICON, whatever type it was
            // first requested with.
            loadImageOfType(0, (String) load[0], (ImageLoadCallback) load[1], true, TYPE_ICON);
        }
    }

    /**
     * 0 when the image isn't cached, 1 when it is in memory, 2 when only on disk.
     */
    public int getCacheState(String url) {
        if (url == null) {
            return 0;
        }
        if (memory.get(url) != null) {
            return 1;
        }
        // State 2 is reported from the file's presence at the resolved path alone, without reading
        // or decoding it.
        String path = CachePathResolver.getInstance().getCachePath(context, url);
        return path != null && new File(path).isFile() ? 2 : 0;
    }

    public void clearMemoryCache() {
        memory.evictAll();
    }

    private byte[] readDisk(String url) {
        try {
            CacheRecord record = new CacheRecord();
            record.setUrl(url);
            CacheStore.getInstance().load(context, record, IDBModel.InputType.Input_From_File);
            byte[] data = record.getData();
            // Records flagged as gzip are inflated before decoding; other data is returned as
            // stored.
            return data != null && record.isGzip() ? GzipUtil.decompress(data, 0, data.length) : data;
        } catch (Exception e) {
            // Any failure in the lookup or the decompression counts as a disk miss.
            return null;
        }
    }

    private static Bitmap decode(byte[] data) {
        // BitmapFactory returns null for bytes it cannot decode, so the callers treat that as a
        // miss too.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * A GET of the image, its body kept as raw bytes and cached by ETag.
     */
    private class ImageTask extends NetworkTask {
        private final String url;

        ImageTask(String url) {
            super(context);
            this.url = url;
        }

        @Override
        public String getUrl() {
            return url;
        }

        @Override
        public Request.RequestMethod getRequestMethod() {
            return Request.RequestMethod.GET;
        }

        @Override
        public Request.ContentType getContentType() {
            return Request.ContentType.STREAM;
        }

        @Override
        public List<NameValuePair> getHeaders() {
            return null;
        }

        @Override
        public String getBody() {
            return null;
        }

        @Override
        public boolean isCacheable() {
            // Cacheable, so the framework keeps the response on disk, where readDisk looks for it
            // later.
            return true;
        }

        @Override
        public boolean needRawData() {
            // The body is an image, so it is kept as bytes rather than parsed as text.
            return true;
        }

        @Override
        public int getConnectTimeout() {
            return DEFAULT_CONNECT_TIMEOUT;
        }

        @Override
        public int getSocketTimeout() {
            return DEFAULT_READ_TIMEOUT;
        }

        @Override
        public Object buildResult(Response response, boolean success) {
            return response.getRawData();
        }
    }
}
