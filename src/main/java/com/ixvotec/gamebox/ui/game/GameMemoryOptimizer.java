/*
 * Estimates and carries out memory cleanup for the game box, producing the used-memory percentage
 * and freed amount shown to the user. One lazily created instance owns a background HandlerThread,
 * and scans, process kills and storing the last percentage are posted to it. resolveLevel sets the
 * flags and count that obtainResult and the result reports read, so its call decides how they
 * behave. obtainResult gives a randomised estimate, requestOptimize runs a real scan whose outcome
 * computeResult turns into a result, and optimize forwards a request over IPC. Timestamps in
 * GameBoxPrefs and intervals from CloudConfig decide when a new cleanup is due.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.alterel.boostengine.process.ProcessModel;
import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ipc.IpcManager;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.util.ApkInfoManager;

import java.util.List;
import java.util.Random;
import com.ixvotec.gamebox.core.GameBoxPrefs;

public class GameMemoryOptimizer {
    private static final int DEFAULT_OPEN_OPTIMIZE_INTERVAL = 30;    // 秒
    private static final int DEFAULT_MEM_OPTIMIZE_INTERVAL = 30;    // 秒
    /**
     * Default change rates, picked by total memory in getMemoryChangeRate; the estimate frees (100
     * - rate - sign)% of the used memory, with sign -1 or +1.
     */
    private static final int LARGE_MEM_CHANGE_RATE = 85;
    private static final int SMALL_MEM_CHANGE_RATE = 90;

    public static final int GAME_BOX_SCANNER = 1;
    public static final int CLICK_BOOST_BALL = 2;

    public enum From {
        GAME_BOX_SCANNER,
        CLICK_BOOST_BALL,
        GAME_BOX_OPTIMIZE_MEMORY
    }

    private boolean manualTrigger;
    /**
     * Reset by resolveLevel(true) and raised once per scan result; a value of 1 marks the first
     * report after a reset.
     */
    private int optimizeCount;
    private final Object lock = new Object();
    private long totalMemoryKb;
    /**
     * Set by resolveLevel(true) when no cleanup is due, so the next obtainResult returns the
     * requested level instead of the estimate; cleared there.
     */
    private boolean useRequestedLevel;
    /**
     * True only after resolveLevel(true) found a cleanup due; read through isFullClean.
     */
    private boolean fullCleanMode;

    /**
     * Serial queue for background work: each posted task runs after the previous one on the
     * GameMemoryOptimizer thread.
     */
    private Handler workerHandler;

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, which reads total memory and starts the worker
         * thread.
         */
        static GameMemoryOptimizer instance = new GameMemoryOptimizer();
    }

    private GameMemoryOptimizer() {
        totalMemoryKb = readTotalMemory();
        HandlerThread handlerThread = new HandlerThread("GameMemoryOptimizer");
        handlerThread.start();
        workerHandler = new Handler(handlerThread.getLooper());
    }

    public static GameMemoryOptimizer getInstance() {
        return InstanceHolder.instance;
    }

    public void optimize(final From from, final String boostPackage, final int memoryTarget, OptimizeProgressCallback cb) {

        // Fails at once when called on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            throw new IllegalThreadStateException("you do memory optimize in ui thread!!!");
        }

        if (cb != null) {
            // The last stored percentage is preferred; 0 or less means none is stored, so it is
            // computed fresh.
            int percentMemUsed = ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext()).getLastMemoryPercent();
            if (percentMemUsed <= 0) {
                percentMemUsed = calcUsagePercent();
            }
            int memoryMbAfterFree = estimateMemory(percentMemUsed);
            // The progress callback is told only once, before the request is sent.
            cb.onOptimizeProgress(percentMemUsed, memoryMbAfterFree, false, 0);
        }

        sendOptimizeRequest(from, boostPackage, memoryTarget);
    }

    private void sendOptimizeRequest(From source, String boostPackage, int memoryTarget) {
        // The lock makes recording the time and sending the IPC request a single step across
        // threads.
        synchronized (lock) {
            recordOptimizeTime(source);

            IpcManager.getInstance().optimizeMemory(boostPackage, memoryTarget);
        }
    }

    private void recordOptimizeTime(From source) {
        // Boost-ball and optimise-memory requests stamp the same ball-click time, which
        // isMemOptimizeDue reads; GAME_BOX_SCANNER stamps nothing.
        switch (source) {
            case CLICK_BOOST_BALL:
                GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setBallClickOptimizeMem(System.currentTimeMillis());
                break;
            case GAME_BOX_OPTIMIZE_MEMORY:
                GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setBallClickOptimizeMem(System.currentTimeMillis());
                break;
        }
    }

    // 已用内存百分比
    private int calcUsagePercent() {
        int usedPercent;
        long availMem = MemoryInfo.getAvailableMemory();
        long totalMem = MemoryInfo.getTotalMemory();

        if (0L == availMem || 0L == totalMem) {
            usedPercent = MemoryInfo.getUsedPercent();
        } else {
            // With 1500 available of 4000, 37.5 free rounds to 38, so 62 is returned. Zero inputs,
            // or a result of 0 or 100, fall back to MemoryInfo.
            usedPercent = Math.round(availMem * 100.0f / totalMem);
            usedPercent = 100 - usedPercent;
            if (usedPercent >= 100 || usedPercent <= 0) { // 数值不合理
                usedPercent = MemoryInfo.getUsedPercent();
            }
        }
        return usedPercent;
    }

    // 计算整理后的目标内存百分比
    public int getMemoryTarget(int percentUsed) {
        // With 4,000,000 total, 60% used and an estimate of 356,480, toPercent gives 9, so the
        // target is 51.
        int memToFree = estimateMemory(percentUsed);
        int percentFree = toPercent(memToFree);
        return percentUsed - percentFree;
    }

    private int toPercent(int memoryMb) {
        // totalMemoryKb is at least 1, so this never divides by zero.
        return Math.round(memoryMb * 100.0f / totalMemoryKb);
    }

    // 估算整理可释放的内存
    private int estimateMemory(int percentUsed) {
        int acceptChangeRate = getMemoryChangeRate();
        int offset = randomOffset();
        int sign = randomSign();
        // Take a total of 4,000,000, 60% used, rate 85 and sign +1: (1 - 0.86) × 2,400,000 =
        // 336,000, plus an offset between 10,240 and 29,696. The result is in the units of
        // totalMemoryKb.
        return Math.round((1.0f - (acceptChangeRate + sign) / 100.0f) * (totalMemoryKb * percentUsed / 100.0f) + offset);
    }

    private int getMemoryChangeRate() {
        // Shifting by 10 divides by 1024: 4,000,000 becomes 3906, above 1024, so the default 85
        // applies. Both branches read the same cloud key and differ only in the default.
        long totalMemoryMb = totalMemoryKb >> 10;
        if (totalMemoryMb > 1024) {
            return CloudConfig.getInt("switch", "game_box_memory_change_rate", LARGE_MEM_CHANGE_RATE);
        } else {
            return CloudConfig.getInt("switch", "game_box_memory_change_rate", SMALL_MEM_CHANGE_RATE);
        }
    }

    public int getOpenOptimizeInterval() {
        return CloudConfig.getInt("switch", "game_box_open_optimize_mem_internal", DEFAULT_OPEN_OPTIMIZE_INTERVAL);
    }

    private int randomOffset() {
        // A fresh generator is seeded with the current time on every call.
        Random r = new Random(System.currentTimeMillis());
        return (10 + r.nextInt(20)) << 10;
    }

    private int randomSign() {
        final int[] sign = new int[]{-1, 1};
        double rand = Math.random();
        // Math.random is below 1, so k is 0 or 1 and the sign is -1 or +1 with equal odds.
        int k = (int) (rand * sign.length);
        return sign[k];
    }

    public boolean isOpenOptimizeDue() {
        // The interval is in seconds and the stored time in milliseconds: with the default 30,
        // more than 30,000 ms must have passed.
        return System.currentTimeMillis() - GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getOpenOptimizeMem() >
                getOpenOptimizeInterval() * 1000;
    }

    public int resolveLevel(boolean firstClick) {
        int percentMemUsed = 0;
        // A first click resets the optimise count, so the next scan report is typed as the first.
        if (firstClick) {
            optimizeCount = 0;
        }
        // First click with a cleanup due: measure fresh and mark a full clean. First click
        // otherwise: reuse the stored percentage and have obtainResult return it unchanged. Later
        // clicks reuse the stored percentage and leave the flags as they are.
        if (firstClick && isMemOptimizeDue()) {
            percentMemUsed = calcUsagePercent();
            useRequestedLevel = false;
            fullCleanMode = true;
        } else {
            if (firstClick) {
                percentMemUsed = ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext()).getLastMemoryPercent();
                if (percentMemUsed <= 0) {
                    percentMemUsed = calcUsagePercent();
                }
                fullCleanMode = false;
                useRequestedLevel = true;
            } else {
                percentMemUsed = ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext()).getLastMemoryPercent();
                if (percentMemUsed <= 0) {
                    percentMemUsed = calcUsagePercent();
                }
            }
        }
        return percentMemUsed;
    }

    public OptimizeResult obtainResult(int level) {
        OptimizeResult result = buildResult(level);
        // useRequestedLevel lasts for one call: the level replaces the estimated percentage once
        // and the flag is cleared.
        if (useRequestedLevel) {
            result.percent = level;
            useRequestedLevel = false;
            result.estimated = false;
        }

        final int percent = result.percent;
        // The percentage is stored on the worker thread, so a read right after this call may still
        // see the old value.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext()).setLastMemoryPercent(percent);
            }
        });

        return result;
    }

    private OptimizeResult buildResult(int requestedLevel) {
        OptimizeResult result = new OptimizeResult();
        // percent and memoryKb each call estimateMemory, which draws its own random offset and
        // sign, so the two need not agree; processCount stays 0.
        result.percent = getMemoryTarget(requestedLevel);
        result.memoryKb = estimateMemory(requestedLevel);
        result.skipped = false;
        result.resultType = 2;
        result.estimated = true;

        return result;
    }

    private volatile boolean optimizeDone = true;
    private volatile boolean gameBoxActive = false;

    /**
     * Cleared when the memory ball starts an optimisation, set again when it ends.
     */
    public void setOptimizeDone(boolean done) {
        optimizeDone = done;
    }

    /**
     * The box window is open; its memory ball shows a running optimisation as boosting.
     */
    public void setGameBoxActive(boolean active) {
        gameBoxActive = active;
    }

    /**
     * True only while the box window is open and an optimisation has started but not ended.
     */
    public boolean isBoosting() {
        return gameBoxActive && !optimizeDone;
    }

    /**
     * The box opened after a game was left: the processes left behind are cleaned.
     */
    public void onExitGameBoost() {
        cleanInBackground();
    }

    public void setManualTrigger(boolean manualTrigger) {
        this.manualTrigger = manualTrigger;
    }

    public long getMemOptimizeInterval() {
        return CloudConfig.getInt("switch", "gamebox_mem_optimize_internal", DEFAULT_MEM_OPTIMIZE_INTERVAL);
    }

    public boolean isMemOptimizeDue() {
        // Same seconds-to-milliseconds rule as isOpenOptimizeDue, measured from the time
        // recordOptimizeTime stored.
        return System.currentTimeMillis() - GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getBallClickOptimizeMem() >
                getMemOptimizeInterval() * 1000;
    }

    public static class OptimizeResult {
        public int percent;     // 内存使用百分比
        public int memoryKb;
        int processCount;
        /**
         * 1 selects the plain success message in buildResultMessage; any other value selects the
         * message with process count and freed amount.
         */
        public int resultType;
        public boolean skipped;
        public boolean estimated;       // 是否是估算的值
    }

    public interface OptimizeProgressCallback {
        void onOptimizeProgress(final int percentMemUsed, final long memoryMbAfterFree, boolean isEstimated, int speed);
    }

    // 内存优化的结果
    public interface OptimizeResultCallback {
        void onStart();

        void onResult(OptimizeResult result);

        void onMessage(String message);

        void onDone(String result);
    }

    public void requestOptimize(final int memoryTarget, final OptimizeResultCallback callback) {
        // With a callback and no cleanup due, only a message is sent and nothing runs; a null
        // callback always runs the scan.
        if (callback != null && !isMemOptimizeDue()) {
            callback.onMessage(getStringSafe(R.string.gamebox_tag_game_box_unneed_clean));
        } else {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    runProcessOptimize(memoryTarget, callback);
                }
            });
            // onStart runs on the calling thread after the post, so the worker may already be
            // scanning.
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    private void runProcessOptimize(final int memoryTarget, final OptimizeResultCallback callback) {
        final GameMemoryCleaner cleaner = new GameMemoryCleaner();
        GameMemoryCleaner.ScanRequest sr = new GameMemoryCleaner.ScanRequest(null,
                GameMemoryCleaner.ScanRequest.TYPE_BALL_ANIMATION, false);
        cleaner.scan(sr, new GameMemoryCleaner.ScanCallback() {
            @Override
            public void onResult(GameMemoryCleaner.ScanResult scanResult) {
                // Without a callback the scan still kills processes, but nothing is counted,
                // stored or reported.
                if (callback != null) {
                    optimizeCount++;
                    OptimizeResult result = computeResult(scanResult, memoryTarget);
                    notifyCallback(scanResult, result);
                    reportOptimizeResult(result, memoryTarget);
                }
            }

            private void notifyCallback(GameMemoryCleaner.ScanResult scanResult, final OptimizeResult result) {
                final String msg = buildResultMessage(result);

                long costTime = scanResult.costTime;
                // A scan that took under a second is padded to one second: a costTime of 300 posts
                // the calls 700 ms later on the worker thread, while slower scans deliver them at
                // once on the thread running onResult.
                if (costTime < 1000) {
                    workerHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                            callback.onDone(msg);
                        }
                    }, 1000 - costTime);
                } else {
                    callback.onResult(result);
                    callback.onDone(msg);
                }
            }

            @Override
            public void onProcessesCollected(List<ProcessModel> processes) {
                // 直接杀掉
                ActivityManager am = (ActivityManager)GameBoxManager.getInstance().getContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                cleaner.killProcesses(am, processes);
            }
        });
    }

    private void reportOptimizeResult(OptimizeResult result, int memoryTarget) {
        long freeKb = MemoryInfo.getAvailableMemory() >> 10;
        // Type 1 marks the first scan result since resolveLevel(true), 2 any later one.
        int type = isFirstOptimize() ? 1 : 2;
        GameReporter.reportMemoryOptimize(totalMemoryKb, freeKb, result.memoryKb, result.processCount,
                memoryTarget, result.percent, type, 2);
    }

    private boolean isFirstOptimize() {
        return optimizeCount == 1;
    }

    public void cleanInBackground() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                killBackgroundProcesses();
            }
        });
    }

    private void killBackgroundProcesses() {
        final GameMemoryCleaner cleaner = new GameMemoryCleaner();
        GameMemoryCleaner.ScanRequest sr = new GameMemoryCleaner.ScanRequest(null,
                GameMemoryCleaner.ScanRequest.TYPE_OTHER, true);
        cleaner.scan(sr, new GameMemoryCleaner.ScanCallback() {
            @Override
            public void onResult(GameMemoryCleaner.ScanResult scanResult) {
            }

            @Override
            public void onProcessesCollected(List<ProcessModel> processes) {
                // 直接杀掉
                ActivityManager am = (ActivityManager)GameBoxManager.getInstance().getContext()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                cleaner.killProcesses(am, processes);
            }
        });
    }

    private String buildResultMessage(OptimizeResult result) {
        String msg;
        if (result.resultType == 1) {
            msg = getStringSafe(R.string.gamebox_tag_free_mem_good);
        } else {
            // memoryKb >> 10 divides by 1024: 524,288 is shown as 512.
            msg = String.format(getStringSafe(R.string.gamebox_tag_free_mem),
                    result.processCount, result.memoryKb >> 10);
        }
        return msg;
    }

    private OptimizeResult computeResult(GameMemoryCleaner.ScanResult scanResult, int memoryTarget) {
        OptimizeResult result = new OptimizeResult();
        result.resultType = 1;
        int killedCount = scanResult.killedCount;

        int percent;
        // No freed memory keeps the target as the percentage, which leaves resultType 1 and
        // processCount 0.
        if (0L == scanResult.freedMemory) {
            percent = memoryTarget;
        } else {
            long availMem = MemoryInfo.getAvailableMemory() >> 10;
            long totalMem = MemoryInfo.getTotalMemory();
            float totalKb = totalMem / 1024.0f;
            // Used share after cleanup, counting the freed amount as available: a total of
            // 4,294,967,296 gives totalKb 4,194,304, and 1,048,576 available plus 209,715 freed is
            // 30%, so percent is 70.
            float percentUsed = (1.0f - (availMem + scanResult.freedMemory) / totalKb) * 100.0f;
            percent = Math.round(percentUsed);
        }

        // A measured percentage below the target replaces it and switches to the detailed message:
        // 70 against a target of 75 reports 70 with resultType 2; against 65 it reports 65 with
        // resultType 1.
        if (percent < memoryTarget) {
            result.resultType = 2;
            memoryTarget = percent;
        }

        long memoryKb = scanResult.freedMemory;
        result.percent = memoryTarget;
        result.memoryKb = (int) memoryKb;
        // Memory freed with no process counted is shown as one process.
        result.processCount = killedCount == 0 ? 1 : killedCount;
        if (0L == scanResult.freedMemory) {
            result.processCount = 0;
        }

        // Both values are stored on the thread that delivered the scan result, so later
        // resolveLevel calls start from this percentage.
        ActivityStyleHelper.getInstance(GameBoxManager.getInstance().getContext()).setLastMemoryPercent(result.percent);
        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setCleanedMemory(memoryKb);

        return result;
    }

    public long getAppMemory(String pkg) {
        GameMemoryCleaner cleaner = new GameMemoryCleaner();
        GameMemoryCleaner.ScanRequest sr = new GameMemoryCleaner.ScanRequest(pkg,
                GameMemoryCleaner.ScanRequest.TYPE_EXIT_DIALOG, false);
        // A null callback makes scan return its result directly; when it returns null, the
        // package's RAM figure from ApkInfoManager is used instead.
        GameMemoryCleaner.ScanResult result = cleaner.scan(sr, null);
        return result == null ? ApkInfoManager.getInstance().getApkRamMemory(pkg) : result.freedMemory;
    }

    public boolean isFullClean() {
        return fullCleanMode;
    }

    private String getStringSafe(int id) {
        String msg;
        try {
            msg = GameBoxManager.getInstance().getContext().getString(id);
        } catch (Exception e) {
            msg = null;
        }
        // Any failure or empty string becomes "", so String.format in buildResultMessage never
        // receives null.
        return TextUtils.isEmpty(msg) ? "" : msg;
    }

    private long readTotalMemory() {
        long totalKb = MemoryInfo.getTotalMemory() >> 10;
        // A zero or negative reading becomes 1; estimates on that total come out as little more
        // than the random offset.
        if (totalKb <= 0) {
            totalKb = 1;
        }
        return totalKb;
    }
}
