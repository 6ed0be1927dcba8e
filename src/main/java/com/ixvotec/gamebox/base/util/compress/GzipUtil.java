/*
 * Packs and unpacks whole byte buffers with gzip, and reports failures as null instead of
 * throwing.
 */
package com.ixvotec.gamebox.base.util.compress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * gzip in memory; null when the data can't be (un)packed.
 */
public class GzipUtil {

    public static byte[] compress(byte[] data, int offset, int length) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data, offset, length);
            // Closing writes the gzip trailer into out; calling toByteArray before close would
            // return an incomplete stream.
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decompress(byte[] data, int offset, int length) {
        try {
            GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data, offset, length));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end. Data that is not gzip or is cut short throws, and the
            // method returns null.
            while ((n = gzip.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
