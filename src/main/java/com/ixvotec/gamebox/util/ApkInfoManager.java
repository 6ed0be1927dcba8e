/*
 * Queries the clean-cloud content provider's app-memory table one package at a time and turns the
 * row into MemUsageStats; any package that has a row counts as a game. scan runs that lookup over
 * a list within a time budget and reports each hit to an ApkInfo callback. The remaining methods
 * turn one package's estimate into a share of device memory, or apply fixed rules: game type, a
 * size threshold, and a once-a-day pop check read from GameBoxPrefs. The singleton keeps no state
 * of its own.
 */
package com.ixvotec.gamebox.util;

import android.database.Cursor;
import android.net.Uri;

import com.ixvotec.gamebox.cleancloud.CleanCloud;
import com.ixvotec.gamebox.cleancloud.CleanEngine;
import com.ixvotec.gamebox.cleancloud.CleanProvider;
import com.ixvotec.gamebox.cleancloud.core.simplequery.SimpleQueryProvider;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.MemoryInfo;

import java.util.List;

/**
 * What the clean-cloud data (the app memory database) says of installed apps: the apps it lists
 * are games, with the memory they use in KB.
 */
public class ApkInfoManager {
    /**
     * The memory a game is taken to use when the data has no figure for it, in KB.
     */
    private static final int DEFAULT_SIZE_KB = 51200;
    /**
     * Compared with GameModel.getAppSize: 20480 or more counts as large.
     */
    private static final int LARGE_MEMORY_KB = 20480;
    /**
     * 24 h, that is 86,400,000 ms.
     */
    private static final long POP_INTERVAL_MS = 24 * 3600 * 1000L;
    private static final ApkInfoManager instance = new ApkInfoManager();

    /**
     * onResult is called once for each package that has a row, in list order, and then onEnd once,
     * all on the thread that called scan.
     */
    public interface ApkInfo {
        void onResult(String pkgName, CleanEngine.CleanTarget target);

        void onEnd();
    }

    public static ApkInfoManager getInstance() {
        return instance;
    }

    public static int getDefaultSize() {
        return DEFAULT_SIZE_KB;
    }

    /**
     * A package the memory data knows.
     */
    public static boolean isGame(CleanEngine.MemUsageStats stats) {
        return stats != null;
    }

    /**
     * Installed games the watcher follows: not hidden (type 2) and not H5 (type 5).
     */
    public static boolean isSupportedGame(GameModel game) {
        return game != null && game.getGameType() != 2 && game.getGameType() != 5;
    }

    public static boolean isLargeMemoryGame(GameModel game) {
        return game != null && game.getAppSize() >= LARGE_MEMORY_KB;
    }

    /**
     * The exit dialog may show for a followed game once a day.
     */
    public static boolean shouldPopOnExit(GameModel game) {
        // Example: with the last check at time T, this returns true from T + 86,400,000 on. It
        // only reads the time and never updates it.
        return isSupportedGame(game) && System.currentTimeMillis()
                - GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getLastPopCheckTime() >= POP_INTERVAL_MS;
    }

    /**
     * The package's row in the memory data, or null when it has none.
     */
    public CleanEngine.MemUsageStats getMemUsageStats(String pkg) {
        // The projection order avg, min, max, default, samples must match the getInt indices 0 to
        // 4 below.
        CleanProvider.QueryResult result = CleanCloud.getProvider(GameBoxManager.getAppContext()).query(
                Uri.parse("content://" + CleanCloud.getConfig().getAuthority() + "/cm_cleancloud/"
                        + SimpleQueryProvider.TABLE_APP_MEM),
                new String[]{"avg_mem", "min_mem", "max_mem", "default_mem", "samples"}, "pkg = ?",
                new String[]{pkg}, null);
        // A failed query or a missing cursor is treated the same as a package with no row.
        if (result == null || !result.success || result.cursor == null) {
            return null;
        }
        Cursor cursor = result.cursor;
        try {
            // Only the first row is read, and an empty cursor gives null. The finally block closes
            // the cursor on every path, this early return included.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CleanEngine.MemUsageStats stats = new CleanEngine.MemUsageStats();
            stats.avgMemUsage = cursor.getInt(0);
            stats.minMemUsage = cursor.getInt(1);
            stats.maxMemUsage = cursor.getInt(2);
            stats.defaultMemUsage = cursor.getInt(3);
            stats.sampleCount = cursor.getInt(4);
            // Example: a row with avg 0 and samples 0 gives hasSample false and
            // isUseDefaultMemUsage true.
            stats.hasSample = stats.sampleCount > 0;
            stats.isUseDefaultMemUsage = stats.avgMemUsage <= 0;
            return stats;
        } finally {
            cursor.close();
        }
    }

    /**
     * Looks each package up in the memory data and hands the games to the callback, then ends.
     * The scan stops early once timeLimitMs has passed.
     */
    public void scan(List<String> packages, int timeLimitMs, ApkInfo callback) {
        // The deadline is checked only before each lookup, so a slow query can run past it. onEnd
        // is always called, after an early stop and for an empty list alike.
        long end = System.currentTimeMillis() + timeLimitMs;
        for (String pkg : packages) {
            if (System.currentTimeMillis() > end) {
                break;
            }
            CleanEngine.MemUsageStats stats = getMemUsageStats(pkg);
            if (stats != null) {
                CleanEngine.CleanTarget target = new CleanEngine.CleanTarget();
                target.packageName = pkg;
                target.memStats = stats;
                target.count = stats.sampleCount;
                callback.onResult(pkg, target);
            }
        }
        callback.onEnd();
    }

    /**
     * The memory the game uses in KB: its figure in the data, else 0.
     */
    public long getApkRamMemory(String pkg) {
        CleanEngine.MemUsageStats stats = getMemUsageStats(pkg);
        // A package with no row gives 0, not DEFAULT_SIZE_KB.
        return stats == null ? 0 : stats.getEstimatedMemUsage();
    }

    /**
     * The share of the device's memory the game uses.
     */
    public float getUsageRatio(String pkg) {
        long totalKb = MemoryInfo.getTotalMemory() >> 10;
        // Example: 102,400 KB of 4,194,304 KB gives about 0.0244. The result is capped at 1, and a
        // total of 0 gives 0 rather than dividing by it.
        return totalKb <= 0 ? 0 : Math.min(1f, getApkRamMemory(pkg) / (float) totalKb);
    }

    /**
     * The memory the last boost freed, in percent of the device's memory.
     */
    public int getBoostPercent() {
        long totalKb = MemoryInfo.getTotalMemory() >> 10;
        long freedKb = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getCleanedMemory();
        // The product is taken in long before dividing, and the division truncates. Example:
        // 409,600 KB freed of 4,194,304 KB gives 40,960,000 / 4,194,304 = 9.
        return totalKb <= 0 ? 0 : (int) (freedKb * 100 / totalKb);
    }
}
