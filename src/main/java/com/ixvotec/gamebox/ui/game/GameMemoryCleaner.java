/*
 * Scans running processes through the boost engine, adds up the memory of those not on the
 * unkill-games list, and keeps a list of processes to kill later. scan checks the request and
 * resets the shared state. It then either blocks the caller in performScan until the engine
 * finishes or a per-type timer fires, or starts a kill-only scan that returns null at once. The
 * caller thread, the engine listener and the timer thread all share the counters, the process
 * list, the scanning flag and the lock. killCollectedProcesses acts on whatever list the last scan
 * collected.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alterel.boostengine.ScanFlags;
import com.alterel.boostengine.process.ProcessList;
import com.alterel.boostengine.process.ProcessModel;
import com.alterel.boostengine.process.ProcessScanOptions;
import com.alterel.boostengine.scan.BoostScanEngine;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxConfig;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.util.ApkInfoManager;
import com.ixvotec.gamebox.util.DebugConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import com.ixvotec.gamebox.core.GameBoxPrefs;

/**
 * 游戏内存清理工具类
 *
 */
public class GameMemoryCleaner {

    private static final String TAG = "GameMemoryEx";
    private static final long EXIT_DIALOG_DELAY_DEFAULT = 700;
    private static final long BALL_ANIMATION_DELAY_DEFAULT = 500;

    /**
     * Handed by reference, not copied, to ScanResult and to ScanCallback. resetState clears it at
     * the start of each scan, and collectKillable refills it when the engine finishes.
     */
    private List<ProcessModel> processes = new ArrayList<>(6);
    private int killedCount;
    private long freedMemory;
    /**
     * Set by scan and cleared in performScan's finally block or, for kill-only scans, in
     * onScanFinished. Starting a second scan before that throws.
     */
    private boolean scanning;

    /**
     * Monitor for the wait in awaitCallback and for the counter updates in onScanProgress.
     */
    private final Object lock = new Object();
    private long scanStartTime;
    /**
     * True while a non-kill-only caller is blocked. Once wakeAwaiter clears it, later progress
     * events stop adding to the counters.
     */
    private AtomicBoolean waitingForCallback = new AtomicBoolean();

    /**
     * Blocks the calling thread for non-kill-only requests. A TYPE_EXIT_DIALOG request without
     * packageName is rejected because buildResult looks up that package's RAM figure.
     */
    ScanResult scan(ScanRequest request, ScanCallback callback) {
        if (request == null) {
            throw new IllegalArgumentException(
                    "obtainFreeMem param is null!");
        }

        if (request.type == ScanRequest.TYPE_EXIT_DIALOG
                && request.packageName == null) {
            throw new IllegalArgumentException(
                    "obtainFreeMem from game dialog packageName is null!");
        }

        if (scanning) {
            throw new IllegalThreadStateException("the last scan is not finish!");
        }

        scanning = true;
        resetState();

		ScanResult scanResult = null;
        // Kill-only requests only refresh the collected list and return null; the counters stay at
        // zero.
        if (!request.killOnly) {
            scanResult = performScan(request, callback);
        } else {
            scanProcesses(callback, true);
        }
		return scanResult;
	}

    private ScanResult performScan(ScanRequest request, ScanCallback callback) {
        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setBallClickOptimizeMem(System.currentTimeMillis());
        ScanResult scanResult = null;
        try {
            // Set before the engine starts, so progress events from the very first process are
            // counted.
            waitingForCallback.set(true);
            scanProcesses(callback, false);
            // For TYPE_OTHER the delay is 0 and no timer is made, so only onScanFinished can wake
            // the caller.
            scheduleReset(getDelayForType(request.type));
            awaitCallback();
            scanResult = buildResult(request);
            // Milliseconds since resetState, covering both the scan and the wait.
            scanResult.costTime = System.currentTimeMillis() - scanStartTime;
        } catch (Exception ignore) {
        } finally {
            scanning = false;
        }

        // If anything in the try block throws, scanResult stays null, the flag is still cleared
        // and the callback receives null.
        if (callback != null) {
            callback.onResult(scanResult);
        }
        return scanResult;
    }

    /**
     * Loops on the flag because wait can return without a notify, or after an interrupt, which is
     * swallowed here. The check and the wait both run under lock, and wakeAwaiter must take the
     * same lock to notify, so a wake cannot slip in between them.
     */
    private void awaitCallback() {
        synchronized (lock) {
            while (waitingForCallback.get()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    // no-op
                }
            }
        }
    }

    /**
     * Called from both the timer thread and onScanFinished; either call releases the waiter.
     */
    private void wakeAwaiter() {
        if (waitingForCallback.get()) {
            waitingForCallback.set(false);
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    private ScanResult buildResult(ScanRequest request) {
        ScanResult scanResult = new ScanResult();
        scanResult.killedCount = killedCount;
        scanResult.processes = processes;
        // Shifting right by 10 divides by 1024, e.g. 5,242,880 becomes 5,120.
        scanResult.freedMemory = freedMemory >> 10;
        if (request.type == ScanRequest.TYPE_EXIT_DIALOG) {
            long apkRamMemory = ApkInfoManager.getInstance().getApkRamMemory(request.packageName);

            // Exit-dialog results never report less than the game's own RAM figure: with 5,120
            // freed and an app figure of 8,000, the result is 8,000.
            scanResult.freedMemory = scanResult.freedMemory >= apkRamMemory ?
                    scanResult.freedMemory : apkRamMemory;
        }
        return scanResult;
    }

    /**
     * Exit dialog defaults to 700 ms and ball animation to 500 ms unless the cloud switch
     * overrides them; any other type returns 0.
     */
    private long getDelayForType(int type) {
        if (type == ScanRequest.TYPE_EXIT_DIALOG) {
            return getExitDialogDelay();
        } else if (type == ScanRequest.TYPE_BALL_ANIMATION) {
            return getBallAnimationDelay();
        } else {
            return 0L;
        }
    }

    private void scheduleReset(long delay) {
        if (0L != delay) {
            // Each call creates its own Timer and therefore its own thread, which ends once it fired.
            final Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    GameMemoryCleaner.this.wakeAwaiter();
                    timer.cancel();
                }
            }, delay);
        }
    }

    /**
     * Used by both scan paths. The listener writes into the shared counters and list, and this
     * method does not wait for the engine.
     */
    private void scanProcesses(final ScanCallback callback, final boolean killOnly) {
        final Context context = GameBoxManager.getInstance().getContext();
        final ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        ProcessScanOptions scanOptions = new ProcessScanOptions();
        com.alterel.boostengine.scan.ScanRequest scanRequest = new com.alterel.boostengine.scan.ScanRequest();
        // Asks for a non-aggressive process scan; the options go into extras under the same flag
        // value the request uses.
        scanOptions.aggressive = false;
        scanRequest.flags = ScanFlags.FLAG_PROCESS;
        scanRequest.extras.put(scanRequest.flags, scanOptions);

        BoostScanEngine engine = new BoostScanEngine(context, scanRequest);
        // Read once per scan and used both for counting and for the first filtering of the
        // finished list.
        final String whiteList = GameBoxConfig.getInstance(context).getUnkillGames();
        engine.startScan(new BoostScanEngine.ScanListener() {
            @Override
            public void onScanStarted(int flag) {

            }

            @Override
            public void onScanProgress(int flag, Object obj) {
                if (obj instanceof ProcessModel) {
                    ProcessModel processModel = (ProcessModel) obj;
                    // whiteList here is the unkill-games list, read once at scan start; the cloud
                    // list is applied later, in notifyCallback.
                    // Counted under the lock, so the waiting thread reads both counters together.
                    synchronized (lock) {
                        if (!killOnly && waitingForCallback.get()
                                && !isWhiteListed(processModel, whiteList)) {
                            freedMemory += MemoryInfo.getProcessMemory(
                                    activityManager, processModel.getServicePids());
                            killedCount++;
                        }
                    }
                }
            }

            @Override
            public void onScanFinished(int flag, Object obj) {
                // Kill-only scans have no performScan finally block, so the flag is released here.
                if (killOnly) {
                    scanning = false;
                }

                // Only a ProcessList result releases the waiter; for any other result the timer
                // has to do it.
                if (obj instanceof ProcessList) {
                    wakeAwaiter();
                    List<ProcessModel> items = ((ProcessList) obj).getItems();
                    filterWhiteList(items, whiteList);
                    collectKillable(items);
                    notifyCallback();
                }
            }

            private void notifyCallback() {
                if (callback != null) {
                    // Applies the cloud white list to the collected list in place, so
                    // ScanResult.processes and a later killCollectedProcesses see the filtered
                    // list too.
                    filterWhiteList(processes, getWhiteList());
                    callback.onProcessesCollected(processes);
                }
            }
        });
    }

    /**
     * Runs before each scan. The list is cleared in place, so any ScanResult from the last scan
     * that holds it becomes empty as well.
     */
    private void resetState() {
        freedMemory = 0L;
        killedCount = 0;
        scanStartTime = System.currentTimeMillis();
        processes.clear();
    }

    /**
     * 把可杀的进程，存到集合中
     */
    private void collectKillable(List<ProcessModel> processModelList) {
        if (null != processModelList) {
            for (ProcessModel model : processModelList) {
                // Only models whose isPersistent() returns true are added; all others are left out
                // of the kill list.
                if (model.isPersistent()) {
                    processes.add(model);
                }
            }
        }
    }

    private void filterWhiteList(List<ProcessModel> processModelList, String whiteList) {
        // A null or empty list string leaves the list untouched.
        if (null != processModelList && !TextUtils.isEmpty(whiteList)) {
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "filterUnKillGame str = " + whiteList);
            }
            // Walks from the end so that removing an element does not shift the ones still to be
            // checked.
            for (int i = processModelList.size() - 1; i >= 0; i--) {
                ProcessModel processModel = processModelList.get(i);
                if (isWhiteListed(processModel, whiteList)) {
                    processModelList.remove(processModel);
                }
            }
        }
    }

    private boolean isWhiteListed(ProcessModel processModel, String whiteList) {
        // Matches by substring of the whole list string, so a process named com.a matches a list
        // containing com.a.game.
        return processModel != null && whiteList.contains(processModel.getProcessName());
    }

    /**
     * 杀死集合中的进程
     */
    public void killCollectedProcesses() {
        final ActivityManager activityManager = ((ActivityManager) GameBoxManager.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE));
        // Kills the list held from the last scan; if no scan has filled it, nothing is killed.
        killProcesses(activityManager, processes);
    }

    public void killProcesses(final ActivityManager activityManager,
                              final List<ProcessModel> processes) {
        if (null == processes) {
            return;
        }
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "kill process size = " + processes.size());
        }
        // The kills run later on the background thread over a copy of the list passed in, which
        // the next scan may refill; entries with a null model or null name are skipped.
        final List<ProcessModel> toKill = new ArrayList<ProcessModel>(processes);
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                for (ProcessModel processModel : toKill) {
                    if (null != processModel && null != processModel.getProcessName()) {
                        activityManager.killBackgroundProcesses(processModel.getProcessName());
                        if (DebugConfig.DEBUG) {
                            Log.d(TAG, "process name=" + processModel.getProcessName());
                        }
                    }
                }
            }
        });
    }

    private long getExitDialogDelay() {
        return CloudConfig.getLong("switch",
                "game_exit_dialog_delay_show", EXIT_DIALOG_DELAY_DEFAULT);
    }

    private long getBallAnimationDelay() {
        return CloudConfig.getLong("switch",
                "game_ball_animation_duration", BALL_ANIMATION_DELAY_DEFAULT);
    }

    private String getWhiteList() {
        return CloudConfig.getString("switch", "game_mem_process_white_list", "");
    }

    interface ScanCallback {
        void onResult(ScanResult result);

        void onProcessesCollected(List<ProcessModel> processes);
    }

    public static class ScanRequest {

        public String packageName;
        public int type;
        public boolean killOnly;

        /**
         * TYPE_EXIT_DIALOG needs packageName and gets the 700 ms default wait and the app RAM
         * floor. TYPE_BALL_ANIMATION gets 500 ms, and TYPE_OTHER gets no timer.
         */
        public static int TYPE_EXIT_DIALOG = 0;
        public static int TYPE_BALL_ANIMATION = 1;
        public static int TYPE_OTHER = 2;

        public ScanRequest(String packageName, int type, boolean killOnly) {
            this.packageName = packageName;
            this.type = type;
            this.killOnly = killOnly;
        }
    }

    /**
     * Filled by buildResult. freedMemory is the counted total divided by 1024, raised to the app
     * RAM floor for exit dialogs.
     */
    public class ScanResult {
        public List<ProcessModel> processes;
        public int killedCount;
        public long freedMemory;
        public long costTime;
    }
}
