/*
 * Maps a URL to the file that caches its body, for CacheStore to read and write; it is a shared
 * singleton and keeps no state.
 */
package com.ixvotec.gamebox.base.netimageloader.db;

import android.content.Context;

import com.ixvotec.gamebox.base.util.codec.HexEncoder;

import java.security.MessageDigest;

/**
 * Cached bodies live in the app's cache directory, under netcache/, one file per URL named by
 * the URL's MD5.
 */
public class CachePathResolver {
    private static final CachePathResolver instance = new CachePathResolver();

    public static CachePathResolver getInstance() {
        return instance;
    }

    public String getCachePath(Context context, String url) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // MD5 gives 16 bytes, so the file name is always 32 hex digits under <cache
            // dir>/netcache/. Any exception, including one from a null url, yields null instead of
            // a path.
            return context.getCacheDir().getAbsolutePath() + "/netcache/"
                    + HexEncoder.encode(md5.digest(url.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }
}
