/*
 * Reads an entire resource into a byte array, choosing the content resolver, a URL stream or a
 * file from the path's prefix.
 */
package com.ixvotec.gamebox.cloudconfig.util.io;

import android.net.Uri;

import com.ixvotec.gamebox.core.GameBoxManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Reads the whole content at a path: a content:// URI, an http(s) URL or a file path.
 */
public class ByteLoader {

    public static byte[] load(String path) throws Exception {
        InputStream in;
        if (path.startsWith("content://")) {
            in = GameBoxManager.getAppContext().getContentResolver().openInputStream(Uri.parse(path));
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            in = new URL(path).openStream();
        } else {
            in = new FileInputStream(path);
        }
        // The whole content is held in memory; every error propagates to the caller, and the
        // stream is closed either way.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
