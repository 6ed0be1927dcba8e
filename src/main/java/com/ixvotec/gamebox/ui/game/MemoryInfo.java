/*
 * Reads the system memory figures from ActivityManager on every call, with no caching, and sums
 * the PSS of the given processes. All sizes come back in bytes.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.ixvotec.gamebox.core.GameBoxManager;

import java.util.List;

/**
 * The device's memory, in bytes.
 */
public class MemoryInfo {

    private static ActivityManager.MemoryInfo read() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) GameBoxManager.getAppContext().getSystemService(Context.ACTIVITY_SERVICE))
                .getMemoryInfo(info);
        return info;
    }

    public static long getTotalMemory() {
        return read().totalMem;
    }

    public static long getAvailableMemory() {
        return read().availMem;
    }

    public static long getFreeMemory() {
        // Free memory is the same figure as available memory.
        return getAvailableMemory();
    }

    public static int getUsedPercent() {
        ActivityManager.MemoryInfo info = read();
        // The used share as a whole percent, rounded down: a total of 4 GB with 1 GB available
        // gives 75. A total of 0 returns 0 rather than dividing by zero.
        return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }

    /**
     * The memory (PSS) the processes use together.
     */
    public static long getProcessMemory(ActivityManager am, List<Integer> pids) {
        if (pids == null || pids.isEmpty()) {
            // With no processes the system is not asked at all.
            return 0;
        }
        int[] array = new int[pids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = pids.get(i);
        }
        long totalKb = 0;
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(array);
        if (infos != null) {
            for (Debug.MemoryInfo info : infos) {
                // getTotalPss is in KB, so the sum is multiplied by 1024 below to return bytes;
                // PSS values of 20000 and 30000 KB give 51,200,000.
                totalKb += info.getTotalPss();
            }
        }
        return totalKb * 1024;
    }
}
