/*
 * Reads the free and total byte counts of a filesystem through StatFs.
 */
package com.ixvotec.gamebox.base.util.file;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils {

    /**
     * The external storage's figures.
     */
    public static StorageInfo getStorageInfo() {
        return getStorageInfo(Environment.getExternalStorageDirectory());
    }

    public static StorageInfo getStorageInfo(File path) {
        StorageInfo info = new StorageInfo();
        try {
            StatFs stat = new StatFs(path.getPath());
            // Available bytes exclude the blocks reserved from apps, so they can be fewer than the
            // partition's free bytes.
            info.availableSize = stat.getAvailableBytes();
            info.totalSize = stat.getTotalBytes();
        } catch (Exception e) {
            // unknown: both stay 0
        }
        return info;
    }
}
