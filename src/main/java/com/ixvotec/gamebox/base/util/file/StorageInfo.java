/*
 * Plain holder that StorageUtils fills and returns.
 */
package com.ixvotec.gamebox.base.util.file;

/**
 * Bytes free and in all on a partition.
 */
public class StorageInfo {
    public long availableSize;
    public long totalSize;
}
