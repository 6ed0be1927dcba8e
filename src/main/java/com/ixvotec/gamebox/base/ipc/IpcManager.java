/*
 * Sends requests to PermanentService as start intents. Each intent carries an action code, a
 * package and a memory target. The IpcService object routes a game launch through that same intent
 * path. It answers a priority change by writing GameModelCache directly in the calling process.
 */
package com.ixvotec.gamebox.base.ipc;

import android.content.Context;
import android.content.Intent;

import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.service.PermanentService;

/**
 * Reaches the service process: requests go to PermanentService as start commands; the game cache
 * is shared through its provider and is written directly.
 */
public class IpcManager {
    public static final String EXTRA_PACKAGE = "extra_package";
    public static final String EXTRA_MEMORY_TARGET = "extra_memory_target";
    private static final IpcManager instance = new IpcManager();
    /**
     * The single IpcService handed out by getService. It works through the shared instance.
     */
    private static final IpcService service = new IpcService() {
        @Override
        public void notifyGameLaunched(String pkg) {
            // A launch notice has no target, so it is sent as 0.
            instance.send(PermanentService.ACTION_GAME_LAUNCHED, pkg, 0);
        }

        @Override
        public void setGamePriority(String pkg, int priority) {
            // Any positive priority maps to type 4, and zero or negative to 0. No intent is sent
            // for this request.
            GameModelCache.getInstance().setGameType(pkg, priority > 0 ? 4 : 0);
        }
    };

    public static IpcManager getInstance() {
        return instance;
    }

    public static IpcService getService() {
        return service;
    }

    /**
     * Asks the service process to clean memory for the game, down to the target percent.
     */
    public void optimizeMemory(String pkg, int memoryTarget) {
        send(PermanentService.ACTION_OPTIMIZE_MEMORY, pkg, memoryTarget);
    }

    private void send(int action, String pkg, int memoryTarget) {
        Context context = GameBoxManager.getAppContext();
        // An explicit intent, so only PermanentService receives it.
        Intent intent = new Intent(context, PermanentService.class);
        intent.putExtra(PermanentService.EXTRA_ACTION, action);
        intent.putExtra(EXTRA_PACKAGE, pkg);
        intent.putExtra(EXTRA_MEMORY_TARGET, memoryTarget);
        try {
            // startService can throw, e.g. when background service starts are not allowed. The
            // request is then dropped with no retry.
            context.startService(intent);
        } catch (Exception e) {
            // the service process can't be reached now
        }
    }
}
