/*
 * Runs in the service process and is driven by start intents. On creation it starts
 * AppOpenWatcher, but only in the service process. Each start command carries an action in the
 * EXTRA_ACTION extra: scan for games on the background thread, mark a package as started in
 * AppStateTracker, or clean memory. A missing action means ACTION_KEEP, which only keeps the
 * service alive.
 */
package com.ixvotec.gamebox.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.ipc.IpcManager;
import com.ixvotec.gamebox.base.util.system.ProcessUtils;
import com.ixvotec.gamebox.ui.game.GameMemoryOptimizer;
import com.ixvotec.gamebox.ui.game.GameScanScheduler;

/**
 * The SDK's long-running service, in the service process. It watches which app is in front (to
 * notice games being entered and left) and carries out what the other processes ask of it.
 */
public class PermanentService extends Service {
    public static final String EXTRA_ACTION = "Extra_PermanentServiceAction";
    /**
     * Just keep running.
     */
    public static final int ACTION_KEEP = -1;
    /**
     * Scan the installed apps for games.
     */
    public static final int ACTION_SCAN_GAMES = 2;
    /**
     * The box is starting a game.
     */
    public static final int ACTION_GAME_LAUNCHED = 3;
    /**
     * Clean memory for a game.
     */
    public static final int ACTION_OPTIMIZE_MEMORY = 4;

    @Override
    public void onCreate() {
        super.onCreate();
        // The manifest runs this service in the service process, the only one the watcher works in.
        if (ProcessUtils.isServiceProcess()) {
            AppOpenWatcher watcher = AppOpenWatcher.getInstance(this);
            watcher.init();
            watcher.startAppOpenWatcher();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart delivers, and a missing extra both mean
        // ACTION_KEEP, so nothing runs.
        int action = intent == null ? ACTION_KEEP : intent.getIntExtra(EXTRA_ACTION, ACTION_KEEP);
        if (action == ACTION_SCAN_GAMES) {
            // The scan task goes to the background thread, so onStartCommand, which runs on the
            // main thread, returns at once.
            BackgroundThread.post(GameScanScheduler.getInstance().getScanTask());
        } else if (action == ACTION_GAME_LAUNCHED) {
            // The package name comes from the intent's IpcManager.EXTRA_PACKAGE extra.
            AppStateTracker.getInstance().markStarted(intent.getStringExtra(IpcManager.EXTRA_PACKAGE));
        } else if (action == ACTION_OPTIMIZE_MEMORY) {
            GameMemoryOptimizer.getInstance().cleanInBackground();
        }
        // START_STICKY asks the system to recreate the service after it is killed, with a null
        // intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; other processes reach the service only through start intents.
        return null;
    }
}
