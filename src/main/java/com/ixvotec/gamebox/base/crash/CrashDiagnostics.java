/*
 * Builds the storage section of a crash report. It shows available and total space for the
 * partition holding the files dir, then the recursive size of each entry in the app's data
 * directory.
 */
package com.ixvotec.gamebox.base.crash;

import android.content.Context;

import com.ixvotec.gamebox.base.util.file.StorageInfo;
import com.ixvotec.gamebox.base.util.file.StorageUtils;

import java.io.File;

/**
 * Storage figures for a crash that ran out of space: free and total space of the data partition
 * and the size of each of the app's data folders.
 */
class CrashDiagnostics {

    static String collect(Context context) {
        StringBuilder sb = new StringBuilder("----storage----\n");
        StorageInfo data = StorageUtils.getStorageInfo(context.getFilesDir());
        sb.append("data=").append(data.availableSize).append('/').append(data.totalSize).append('\n');
        // The files dir's parent is the app's data directory, so its siblings, such as cache or
        // databases, are listed too.
        File[] dirs = context.getFilesDir().getParentFile().listFiles();
        // listFiles returns null when the directory cannot be read; the report then ends after the
        // data line.
        if (dirs != null) {
            for (File dir : dirs) {
                sb.append(dir.getName()).append('=').append(sizeOf(dir)).append('\n');
            }
        }
        return sb.toString();
    }

    private static long sizeOf(File file) {
        // A plain file adds its length; a directory that cannot be listed counts as 0.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
