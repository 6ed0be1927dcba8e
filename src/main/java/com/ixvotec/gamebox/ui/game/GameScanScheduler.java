/*
 * Decides whether a periodic game scan is due and supplies one shared Runnable that runs it.
 * isScanDue compares the time since the last successful scan, stored in GameBoxConfig, with a
 * fixed one-day interval. The task writes that time back only when the scan reports success, so a
 * failed scan stays due.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxConfig;
import com.ixvotec.gamebox.core.GameBoxManager;

import java.util.List;

/**
 * 游戏定期扫描类
 */
public class GameScanScheduler {

    /**
     * 默认定时时间（1天）
     */
    private static long SCAN_INTERVAL = 24 * 60 * 60 * 1000L;

    private static GameScanScheduler instance = null;

    private Runnable scanTask = null;

    public static boolean isScanDue() {
        Context context = GameBoxManager.getInstance().getContext();
        long currentTime = System.currentTimeMillis();
        long lastValue = GameBoxConfig.getInstance(context).getLastScanTime();
        // Uses the absolute difference, so a stored time in the future also counts. A last scan 25
        // hours ago gives 25 h > 24 h and is due, while exactly 24 hours is not.
        return getScanInterval(context) < Math.abs(currentTime - lastValue);
    }

    /**
     * Ignores the context and always returns the one-day constant.
     */
    private static long getScanInterval(Context context) {
        return SCAN_INTERVAL;
    }

    public static GameScanScheduler getInstance() {
        if (instance == null) {
            instance = new GameScanScheduler();
        }
        return instance;
    }

    public Runnable getScanTask() {
        ensureScanTask();
        return scanTask;
    }

    /**
     * Created once and reused, so every getScanTask call returns the same Runnable.
     */
    private void ensureScanTask() {
        if (scanTask == null) {
            scanTask = new Runnable() {
                @Override
                public void run() {
                    GameUiUtils.getInstance().scanGames(18000, new GameUiUtils.ScanGamesCallback() {
                        @Override
                        public void onGameParsed(List<GameModel> list) {
                            if (list != null && !list.isEmpty()) {
                                for (GameModel game : list) {
                                    // Each parsed model is marked as a game before the list is
                                    // cached.
                                    game.setGame(true);
                                }
                                GameUiUtils.saveGamesToCache(list, false, GameUiUtils.MODE_ZERO);
                            }
                            // Reports even a null or empty list; the list is cleared only after
                            // caching and reporting.
                            GameUiUtils.reportGameState(list);
                            if (list != null && !list.isEmpty()) {
                                list.clear();
                            }
                        }

                        @Override
                        public void onGameScanResult(int result) {
                            // Only result 1 records the time; any other result leaves isScanDue
                            // true.
                            if (result == 1) {
                                GameBoxConfig.getInstance(GameBoxManager.getInstance().getContext()).setLastScanTime(System.currentTimeMillis());
                            }
                        }
                    });
                }
            };
        }
    }
}
