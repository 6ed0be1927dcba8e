/*
 * Tracks one game session in the service process: onEnterGame takes a free-memory snapshot and
 * remembers the game, and onExitGame accepts the exit only when it matches that game and lasted
 * longer than a time threshold. For an accepted exit it reports the play time in minutes and may
 * pass to popExitProblem. Before a launcher-started session shows a problem screen, popExitProblem
 * builds an ExitGameProblemModel from memory and size figures and lets SceneMatcher choose a
 * scene. The session fields are shared across these methods and cleared by resetState, so calls
 * must come as enter, then exit, for the same package.
 */
package com.ixvotec.gamebox.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.PackageWhitelist;
import com.ixvotec.gamebox.base.util.system.ActivityLauncher;
import com.ixvotec.gamebox.base.util.system.ProcessUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.GameDialogLauncher;
import com.ixvotec.gamebox.ui.game.GameMemoryOptimizer;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.MemoryInfo;
import com.ixvotec.gamebox.ui.game.activedialog.GameProblemActivity;
import com.ixvotec.gamebox.ui.game.activedialog.ProblemScene;
import com.ixvotec.gamebox.ui.game.activedialog.SceneMatcher;
import com.ixvotec.gamebox.ui.game.tip.ExitGameManager;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.ui.game.utils.GameLog;
import com.ixvotec.gamebox.util.ApkInfoManager;
import com.ixvotec.gamebox.util.GameConfig;

public class GameExitManager {

    public static final String TAG_POP = "gamepop";
    public static final String TAG_KILL = "gamekill";
    public static final String KEY_PROBLEM_TYPE = "problem_type";
    public static final String KEY_PROBLEM_MODEL = "problem_model";
    public static final String KEY_FROM_LAUNCHER = "is_enter_game_from_launcher";
    public static final String KEY_TOP_PKG_ON_EXIT = "top_pkg_when_exit_game";
    public static final String KEY_TOP_PKG_IS_LAUNCHER = "top_pkg_is_launcher";
    public static final String KEY_TOP_ACTIVITY_ON_EXIT = "top_activity_when_exit_game";
    public static final String KEY_SCENE_TYPE = "scene_type";
    public static final String KEY_POSID = "posid";
    public static final String KEY_IS_NEW_USER = "is_new_user";

    public static final int PROBLEM_TYPE_1 = 1;
    public static final int PROBLEM_TYPE_3 = 3;
    public static final int PROBLEM_TYPE_4 = 4;
    public static final int PROBLEM_TYPE_5 = 5;
    public static final int PROBLEM_TYPE_8 = 8;
    public static final int PROBLEM_TYPE_9 = 9;
    public static final int PROBLEM_TYPE_10 = 10;

    private static long POP_INTERVAL_MS = 86400000L; // 24 小时

    /**
     * Read once when the class loads, so later GameConfig changes do not switch logging on or off.
     */
    public static final boolean DEBUG_LOG = GameConfig.getInstance().isDebugLog();
    public static final boolean DEBUG_VERBOSE = GameConfig.getInstance().isVerboseLog();


    private static GameExitManager instance = null;
    private Context appContext = null;
    /**
     * Read once at construction; currentMemPercent queries the total again if this is zero or
     * negative, and it is divided by 1024 for setTotalMemoryKb.
     */
    private final long totalMemory = MemoryInfo.getTotalMemory();

    private int memPercentOnEnter = 0;
    private long memOnEnter = 0;
    private int memPercentNow = 0;
    private long memOnPop = 0;

    private boolean fromLauncher = false;
    private GameModel currentGame = null;
    private boolean currentGameFlag = false;
    /**
     * Percentage of free memory below which the model is marked as low on memory; 12 unless the
     * cloud config in the constructor sets it.
     */
    private int memLowThreshold = 12;
    private long enterTime = 0;
    private long exitTime = 0;

    private PackageWhitelist topPkgChecker = null;
    private String topPkgOnExit = null;
    private String topActivityOnExit = null;

    private GameExitManager(Context context) {
        appContext = context.getApplicationContext();
        memLowThreshold = CloudConfig.getInt("switch", "mem_low_in_game_r1", 12);
        topPkgChecker = new PackageWhitelist(appContext);
    }

    /**
     * Throws SecurityException outside the service process before touching the instance; creation
     * is lazy and unlocked, and the first caller's context supplies the application context.
     */
    public static GameExitManager getInstance(Context context) {
        if (!ProcessUtils.isServiceProcess()) {
            throw new SecurityException(" ONLY available in Service Process");
        }

        if (instance == null) {
            instance = new GameExitManager(context);
        }

        return instance;
    }

    /**
     * Integer percentage of free memory, cut off rather than rounded: 1000 free of 4000 total
     * gives 0.25 × 100 = 25.
     */
    private int currentMemPercent() {
        return (int) (((float) MemoryInfo.getFreeMemory() / (float) (totalMemory > 0 ? totalMemory : MemoryInfo.getTotalMemory())) * 100);
    }

    /**
     * Leaves topActivityOnExit, the memory figures and the times in place; the next onEnterGame or
     * onExitGame overwrites those.
     */
    private void resetState() {
        currentGame = null;
        currentGameFlag = false;
        topPkgOnExit = null;
    }

    public void onEnterGame(boolean fromLauncher, GameModel game) {
        if (DEBUG_LOG && game != null) {
            Log.d(TAG_POP, "enter game :" + game.getPackageName());
        }

        // The memory snapshot is taken even for a null game; currentGame then becomes null, so the
        // matching exit takes the early return.
        memOnEnter = MemoryInfo.getFreeMemory();
        memPercentOnEnter = currentMemPercent();
        memPercentNow = 0;
        memOnPop = 0;

        this.fromLauncher = fromLauncher;
        currentGame = game;
        if (game == null) {
            return;
        }

        if (DEBUG_LOG) {
            Log.d(TAG_POP, "enter game: " + game.getPackageName());
        }

        // Stored so onExitGame can require that the exiting game has the same isGame flag as when
        // it was entered.
        currentGameFlag = game.isGame();
        enterTime = System.currentTimeMillis();

        boolean available = GameUiUtils.isGameAvailable(game);
        boolean installed = GameUiUtils.isInstalledGame(game);

        // Only a game that is both available and installed is saved as the recent game.
        if (available && installed) {

            GameUiUtils.getInstance().saveRecentGame(game);
        }

        if (DEBUG_LOG) {
            Log.d(TAG_POP, "enter game process finished");
        }
    }

    public void onExitGame(GameModel game, String topPkg, String topActivity) {
        exitTime = System.currentTimeMillis();
        topPkgOnExit = topPkg;
        topActivityOnExit = topActivity;

        if (DEBUG_LOG && game != null) {
            Log.d(TAG_POP, "exit game :" + game.getPackageName());
        }

        // Saved for every non-null game, before the session checks below, so even a rejected exit
        // updates it.
        if (game != null) {
            GameBoxPrefs.getInstance(appContext).setLastExitGameTime(System.currentTimeMillis());
        }

        // Default of 20,000 ms (20 s), replaced only when GameConfig holds the key.
        int gameTimeThreshold = 20000;
        if (GameConfig.getInstance().hasKey("game_time_threshold")) {
            gameTimeThreshold = GameConfig.getInstance().getGameTimeThreshold();
        }
        // Ends the session without reporting when there is no remembered or exiting game, the
        // packages or isGame flags differ, no enter was ever recorded, or play time is at most the
        // threshold: entered at 1,000,000 and exited at 1,015,000 gives 15,000 ≤ 20,000, so no
        // report.
        if ((currentGame == null || game == null
                || !TextUtils.equals(currentGame.getPackageName(), game.getPackageName())
                || currentGameFlag != game.isGame())
                || (exitTime - enterTime <= gameTimeThreshold)|| enterTime == 0) {
            // Clears the memory snapshot and the launcher flag as well, so a rejected session
            // leaves nothing for the next one.
            memPercentOnEnter = 0;
            memOnEnter = 0;
            memPercentNow = 0;
            memOnPop = 0;

            fromLauncher = false;

            resetState();

            if (DEBUG_LOG) {
                Log.d(TAG_POP, "exit game no pop return 1");
            }
            return;
        }

        // Whole minutes, rounded down and at least 1: 150,000 ms gives 2, and 30,000 ms gives 0,
        // which is raised to 1.
        long gameDurationInMinute = (exitTime - enterTime) / 60000;
        if (gameDurationInMinute <= 0) {
            gameDurationInMinute = 1;
        }


        // Report code 3 marks a session started from the launcher and 2 any other.
        GameReporter.reportGameDuration(fromLauncher ? 3 : 2, game.getPackageName(), (short) gameDurationInMinute);

        if (DEBUG_LOG) {
            Log.d(TAG_KILL, "exit game: " + game.getPackageName());
        }


        if (DEBUG_LOG) {
            Log.d(TAG_POP, "get autostart app on game exit finished");
        }

        // The pop check time is saved whenever shouldPopOnExit agrees, even when a game type of 1
        // then skips popExitProblem.
        if (ApkInfoManager.shouldPopOnExit(game)) {
            GameBoxPrefs.getInstance(appContext).setLastPopCheckTime(System.currentTimeMillis());

            if (game.getGameType() != 1) {
                if (DEBUG_LOG) {
                    Log.d(TAG_POP, "exit game prepare to pop");
                }
                popExitProblem();
            }
        }

        // Must run after popExitProblem, which still reads currentGame and topPkgOnExit.
        resetState();
    }

    private void popExitProblem() {
        if (currentGame == null) {
            return;
        }

        if (DEBUG_LOG) {
            Log.d(TAG_POP, "start collect pop data");
        }

        // Launcher-started sessions go through scene matching and GameProblemActivity; all other
        // sessions get the dialog in the else branch.
        if (fromLauncher) {
            boolean onlyOnLauncher = CloudConfig.getBoolean("switch", "game_problem_only_popup_on_launcher", false);
            // With the cloud switch on, the problem screen is shown only when the package on top
            // at exit is a launcher.
            boolean exitedToLauncher = topPkgChecker.isLauncher(topPkgOnExit);
            if (onlyOnLauncher && !exitedToLauncher) {
                return;
            }


            ExitGameProblemModel model = new ExitGameProblemModel();
            model.setPackageName(currentGame.getPackageName());
            model.setSize(currentGame.getAppSize());
            // The optimize size is the larger of the optimizer's memory figure and the size cached
            // for the game, or the optimizer figure alone when the cache has no entry.
            long appSize=GameMemoryOptimizer.getInstance().getAppMemory(model.getPackageName());
            Log.d("ymym"," 优化大小 ：  "+appSize );
            GameModel gameModel = GameModelCache.getInstance().getGame(currentGame.getPackageName());
            if(gameModel!=null){
                Log.d("ymym"," 数据库大小  : "+gameModel.getAppSize() );
                if(gameModel.getAppSize() > appSize){
                    appSize = gameModel.getAppSize();
                }
            }else{
                Log.d("ymym"," 数据库无大小  " );
            }
            model.setOptimizeSize(appSize);
            model.setFromLauncher(fromLauncher);
            model.setPlayDuration(exitTime - enterTime);

            model.setEnterMemPercent(memPercentOnEnter);
            model.setEnterFreeMemory(memOnEnter);

            // Exit snapshot, taken here while onExitGame is still running, to compare with the one
            // from onEnterGame.
            memOnPop = MemoryInfo.getFreeMemory();
            memPercentNow = currentMemPercent();
            model.setExitMemPercent(memPercentNow);
            model.setExitFreeMemory(memOnPop);
            model.setTotalMemoryKb((int) (totalMemory / 1024));

            // Stage 1 means memory was already low on entry, stage 2 that it became low during
            // play; with threshold 12, entry 10 gives 1, entry 30 with 8 now gives 2, and 30 then
            // 20 leaves the stage unset.
            if (memPercentOnEnter < memLowThreshold) {
                model.setMemLowStage(1);
            } else if (memPercentNow < memLowThreshold) {
                model.setMemLowStage(2);
            }

            if (DEBUG_LOG) {
                Log.d(TAG_POP, "collect mem finished");
            }

            SceneMatcher matcher = new SceneMatcher();
            ProblemScene scene = matcher.selectScene(appContext, model);

            // Without a matching scene the type stays PROBLEM_TYPE_1, which shows nothing.
            int problemType;
            if (scene != null) {
                problemType = scene.getSceneId();
            } else {
                problemType = PROBLEM_TYPE_1;
            }

            // The pop record and count come from the matched scene and are saved before the
            // GameConfig override, the close switches and the launcher check below, so they are
            // counted even when those stop the screen.
            if (problemType != PROBLEM_TYPE_1) {
                long ts = System.currentTimeMillis();

                recordPopTime(problemType, ts);

                int exitCount = GameBoxPrefs.getInstance(appContext).getProblemPopCount();
                GameBoxPrefs.getInstance(appContext).setProblemPopCount(++exitCount);
            }

            // A GameConfig value replaces the matched type here and can also turn it into
            // PROBLEM_TYPE_1.
            if(GameConfig.getInstance().hasKey(KEY_PROBLEM_TYPE)){
                problemType = GameConfig.getInstance().getProblemType();
            }
            if (CloudConfig.getBoolean("switch", "game_sdk_close_switch", false)
                    || CloudConfig.getBoolean("switch", "game_close_active", false)) {
                return;
            }
            if (problemType != PROBLEM_TYPE_1) {

                // The top package is read again at this moment, so the screen starts only while a
                // launcher is in front.
                String topPackage = AppOpenWatcher.getInstance(appContext).getCurrentTopPackage();
                boolean launcherOnTop = topPkgChecker.isLauncher(topPackage);
                if (launcherOnTop) {
                    launchProblemActivity(appContext, problemType, fromLauncher, model);
                }

                if (DEBUG_LOG) {
                    Log.d(TAG_POP, "problem pop post");
                }
            }
        } else {
            // Sessions not started from the launcher get a dialog flagged as a game exit with the
            // boost animation requested.
            Bundle params = new Bundle();
            params.putBoolean(":show_boost_animation", true);
            params.putBoolean("game_box_exit_game", true);
            GameDialogLauncher.show(appContext, -1, params);
        }

        if (DEBUG_LOG) {
            Log.d(TAG_POP, "get problem pop finished");
        }
    }

    /**
     * Stored as type, an underscore, then the millisecond time, e.g. type 4 at 123456 gives
     * "4_123456".
     */
    public void recordPopTime(int type, long ts) {
        StringBuilder sb = new StringBuilder();
        sb.append(type);
        sb.append("_");
        sb.append(ts);
        GameBoxPrefs.getInstance(appContext).setLastPopRecord(sb.toString());
    }

    /**
     * Reads the flag from the private "Cocos2dxPrefsFile" preferences; a missing key counts as
     * enabled.
     */
    public boolean isKBoostEnabled(Context context) {
        return context.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE).getBoolean("kboost_enable", true);
    }

    private void launchProblemActivity(Context context, int problemType, boolean fromLauncher, ExitGameProblemModel model) {
        if (context != null) {
            // Shown when the boosted-only switch is off, or when it is on and the user has already
            // boosted; the kboost flag must also be on.
            boolean isShow = !CloudConfig.getBoolean("switch", "game_sdk_active_open_boosted_switch", false) || GameBoxPrefs.getInstance(context).hasBoosted();
            if(isShow) {
                boolean isOpenKBoost = isKBoostEnabled(context);
                if (isOpenKBoost) {
                    Intent intent = new Intent();
                    intent.setClass(context, GameProblemActivity.class);
                    // Needed because the context here is the application context, and starting an
                    // activity from outside an activity requires a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(KEY_PROBLEM_TYPE, problemType);
                    intent.putExtra(KEY_FROM_LAUNCHER, fromLauncher);
                    intent.putExtra(KEY_PROBLEM_MODEL, model);
                    // Null top package and activity are sent as empty strings, while the launcher
                    // flag is computed from the unconverted value.
                    intent.putExtra(KEY_TOP_PKG_ON_EXIT, topPkgOnExit == null ? "" : topPkgOnExit);
                    intent.putExtra(KEY_TOP_PKG_IS_LAUNCHER, topPkgChecker.isLauncher(topPkgOnExit));
                    intent.putExtra(KEY_TOP_ACTIVITY_ON_EXIT, topActivityOnExit == null ? "" : topActivityOnExit);
                    boolean isNewUser = ExitGameManager.isNewUser();
                    String posId = GameLaunchUtils.getMainPosId();
                    // Scene type 1 means there is no main pos id and 2 that there is one; the pos
                    // id extra is added only when it is present.
                    int sceneType = TextUtils.isEmpty(posId) ? 1 : 2;
                    if (!TextUtils.isEmpty(posId)) {
                        intent.putExtra(KEY_POSID, posId);
                    }
                    intent.putExtra(KEY_SCENE_TYPE, sceneType);
                    intent.putExtra(KEY_IS_NEW_USER, isNewUser);
                    GameLog.logActionMatch("ExitGameChecker.showGameProblemDialog  sceneType:"+sceneType+"   posid:"+posId+"  isNewUser:"+isNewUser);
                    // Gives the receiving side a class loader that knows ExitGameProblemModel when
                    // it reads the model extra back.
                    intent.setExtrasClassLoader(ExitGameProblemModel.class.getClassLoader());
                    ActivityLauncher.startActivitySafely(context, intent);
                }
            }
        }
    }

}
