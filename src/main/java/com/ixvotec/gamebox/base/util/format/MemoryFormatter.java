/*
 * Splits a byte count into a display number and a unit. Both halves take the unit from the same
 * unitIndex, so they always agree.
 */
package com.ixvotec.gamebox.base.util.format;

import java.util.Locale;

/**
 * Memory sizes for display: number and unit, e.g. 1536 KB as "1.5" and "MB".
 */
public class MemoryFormatter {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    private static int unitIndex(long bytes) {
        int index = 0;
        double value = bytes;
        // Divides by 1024 until the value is below 1024 or the unit reaches TB. For example,
        // 1572864 bytes gives 1536, then 1.5, so the index is 2, which is MB. Zero and negative
        // counts stay at B.
        while (value >= 1024 && index < UNITS.length - 1) {
            value /= 1024;
            index++;
        }
        return index;
    }

    /**
     * Whole numbers from 100 up, one decimal below, e.g. "1.5", "512".
     */
    public static String formatSizeNumber(long bytes) {
        double value = bytes / Math.pow(1024, unitIndex(bytes));
        // For example, 200000 bytes is 195.3 KB and shows as "195".
        return value >= 100 ? String.valueOf(Math.round(value)) : String.format(Locale.US, "%.1f", value);
    }

    public static String formatSizeUnit(long bytes) {
        return UNITS[unitIndex(bytes)];
    }

    public static String formatSize(long bytes) {
        // There is no space between number and unit, e.g. "1.5MB".
        return formatSizeNumber(bytes) + formatSizeUnit(bytes);
    }

    /**
     * Kilobytes as whole megabytes, rounded down.
     */
    public static long formatKbToMb(long kb) {
        return kb / 1024;
    }
}
