/*
 * Runs an Egret game inside an activity: start() packs the entry type, title, URL and package name
 * into the intent, and onCreate reads them, builds the engine with options rooted at files/egret
 * and registers a callback for the game's messages. handleJsMessage turns those JSON messages into
 * state (play start time, icon path, title, shortcut permission) and into GameReporter events. The
 * back key stops the engine, may send a GameModel to GameBoxActivity so a shortcut can be made,
 * reports play time and finishes; onDestroy stops the engine only when the back key did not.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.system.ActivityLauncher;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.ui.game.utils.EgretGameUtils;
import com.ixvotec.gamebox.util.DebugConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.egretframeworknative.engine.IGameExternalInterface;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GameEgretActivity extends Activity {


    /**
     * Entry type from the intent, -1 when the extra is missing; compared with FROM_SHORTCUT for
     * the network check and the shortcut hand-off.
     */
    private int from;
    private String gameUrl;
    private String title;
    private String pkgName;
    private String updateUrl;
    /**
     * 1 when no local game files exist for pkgName, 2 when they do; passed along with every
     * report.
     */
    private int installState;
    private String egretRoot;
    private String iconPath;
    private GameModel gameModel;
    /**
     * Once a message sets it to true it is never cleared.
     */
    private boolean canCreateShortCut;
    private boolean exitHandled;
    private EgretGameEngine engine;
    private IGameExternalInterface externalInterface;
    /**
     * Set when the game reports process step 2; if still false at the back key, step 3 is reported
     * there.
     */
    private boolean reportedFinish;
    /**
     * 0 until the game sends playtime true; a back key before that reports a play time of 0.
     */
    private long playStartTime;

    public static void start(Context from, int fromType, String title, String url, String pkgName) {
        Intent intent = new Intent(from, GameEgretActivity.class);
        intent.putExtra(EgretGameUtils.EXTRA_FROM, fromType);
        intent.putExtra(EgretGameUtils.EXTRA_PKG, pkgName);
        intent.putExtra(EgretGameUtils.EXTRA_URL, url);
        intent.putExtra(EgretGameUtils.EXTRA_TITLE, title);
        ActivityLauncher.startActivitySafely(from, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntent may already have called finish(); the isFinishing check then skips building
        // the engine and its interface.
        readIntent();
        if (isFinishing()) {
            return;
        }
        initEngine();
        initExternalInterface();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (engine != null) {
            engine.game_engine_onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (engine != null) {
            engine.game_engine_onPause();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://手机返回键退出游戏
                engine.game_engine_onStop();
                // A shortcut model is handed to GameBoxActivity only when the game allowed it and
                // the game was not started from its shortcut.
                if (canCreateShortCut && from != EgretGameUtils.FROM_SHORTCUT) {
                    gameModel = createGameModel();
                    Intent intent = new Intent(GameEgretActivity.this, GameBoxActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(":create_egret_short_cut", true);
                    bundle.putParcelable(":egret_game_model_bundle", gameModel);
                    intent.putExtra("extra_bundle", bundle);
                    ActivityLauncher.startActivitySafely(GameEgretActivity.this, intent);
                }
                // Set before finish() so that onDestroy, which follows, skips its own engine stop.
                exitHandled = true;
                // Milliseconds since the last playtime message; the report takes whole seconds, so
                // 95,400 ms is sent as 95.
                long playTime = playStartTime == 0 ? 0 : System.currentTimeMillis() - playStartTime;
                DebugConfig.log("egret---msg---pt-", playTime + "");
                //退出关闭游戏Activity （结束游戏）
                GameReporter.reportEgretGamePage(0, 0, installState, from,0, (int) (playTime / 1000),0);

                // Step 3 is reported here only when the game never reported step 2 itself.
                if (reportedFinish == false) {
                    GameReporter.reportEgretProcess(3, pkgName);
                    GameReporter.reportEgretProcessState(3, pkgName, installState);
                }
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            from = intent.getIntExtra(EgretGameUtils.EXTRA_FROM, -1);
            gameUrl = intent.getStringExtra(EgretGameUtils.EXTRA_URL);
            // Updates are fetched from the same URL the game loads from.
            updateUrl = gameUrl;
            title = intent.getStringExtra(EgretGameUtils.EXTRA_TITLE);
            pkgName = intent.getStringExtra(EgretGameUtils.EXTRA_PKG);
            // A shortcut start without a local game directory needs the network. With no network
            // the user is told and the activity is finished.
            if (from == EgretGameUtils.FROM_SHORTCUT && !EgretGameUtils.hasGameFiles(GameEgretActivity.this, pkgName)) {
                if (!ConnectivityUtil.isNetworkConnected(GameEgretActivity.this)) {
                    Toast.makeText(GameEgretActivity.this, getString(R.string.gamebox_tag_game_no_network), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            // Checked for every start, not only shortcut ones, to fill installState.
            if (!EgretGameUtils.hasGameFiles(GameEgretActivity.this, pkgName)) {
                installState = 1;
            } else {
                installState = 2;
            }
            DebugConfig.log("egret---extra--", gameUrl + "..." + title + "....." + pkgName);
        }
    }

    private void initEngine() {
        engine = new EgretGameEngine();
        // Must be assigned before buildEngineOptions, which reads it; options are set before
        // game_engine_init, and the view is taken from the engine only after init.
        egretRoot = new File(getFilesDir(), "egret").getAbsolutePath();
        engine.game_engine_set_options(buildEngineOptions());
        engine.game_engine_init(GameEgretActivity.this);
        setContentView(engine.game_engine_get_view());
        GameReporter.reportEgretEntrance(from, installState, 2, pkgName);
    }

    private void initExternalInterface() {
        externalInterface = engine.game_engine_get_externalInterface();
        // The interface is started before the callback is added; the game's messages then reach
        // handleJsMessage under the name android_dosth.
        externalInterface.run();
        externalInterface.addCallBack("android_dosth", new JavaScriptInterface(this));
    }

    /**
     * Parses one JSON message from the game. Type 1 may reply with the device language and country
     * through egret_dosth, start the play timer and set the icon path; type 2 may enable shortcuts
     * and feeds reportInfoc. Any type can supply the title. Unparsable text is logged and ignored.
     */
    public void handleJsMessage(String message) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(new JSONTokener(message));
            int type = jsonObject.optInt("type");
            if (type == 1) {
                boolean isCallBack = jsonObject.optBoolean("isCallBack");
                String iconPathValue = jsonObject.optString("icon_path");
                Locale locale = getResources().getConfiguration().locale;
                String language = locale.getLanguage();
                String country = locale.getCountry();
                // Each message with playtime true restarts the timer, so only the last one counts.
                if (jsonObject.optBoolean("playtime")) {
                    playStartTime = System.currentTimeMillis();
                }
                if (isCallBack) {
                    JSONObject reply = new JSONObject();
                    reply.put("language", language);
                    reply.put("country", country);
                    externalInterface.call("egret_dosth", reply.toString());
                }
                if (!TextUtils.isEmpty(iconPathValue)) {
                    // icon_path is appended right after game: with "/res/icon.png" and package p
                    // the path ends in egret/p/game/res/icon.png.
                    iconPath = egretRoot + File.separator +
                            pkgName + File.separator + "game" + iconPathValue;
                }
            } else if (type == 2) {
                if (!canCreateShortCut) {
                    canCreateShortCut = jsonObject.optBoolean("isCreateShortCut");
                }
                reportInfoc(jsonObject);
            }
            // optString gives an empty string for a missing title, which keeps the field empty and
            // lets a later message fill it.
            if (TextUtils.isEmpty(title)) {
                title = jsonObject.optString("title");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Table 1 reports a page action with play time 0, table 2 a page view, table 3 a process step;
     * any other table is ignored. optInt gives 0 for missing keys, so absent fields are reported
     * as 0.
     */
    private void reportInfoc(JSONObject jsonObject) {
        DebugConfig.log("egret----infoc---", "reportEgretGame");
        int table = jsonObject.optInt("table");
        int pageId = jsonObject.optInt("page");
        if (table == 1) {
            int actionId = jsonObject.optInt("action");
            int adsSource = jsonObject.optInt("mode");
            int countTime = jsonObject.optInt("installtime");
            //infoc-1 (页面ID,操作ID,是否安装,入口,广告源,玩耍时长,安装耗时)
            GameReporter.reportEgretGamePage(pageId, actionId, installState, from, adsSource, 0, countTime);
        } else if (table == 2) {
            //infoc-2 （页面id，是否安装）
            GameReporter.reportEgretPageShow(pageId, installState);
        } else if (table == 3) {
            int processId = jsonObject.optInt("process");
            if (processId == 2) {
                reportedFinish = true;
            }
            //infoc-3(执行步骤流程，游戏包名)
            GameReporter.reportEgretProcess(processId, pkgName);
            GameReporter.reportEgretProcessState(processId,pkgName,installState);
        }
    }

    private GameModel createGameModel() {
        // iconPath stays null when the game never sent icon_path; game type 5 and the current time
        // as install date are fixed here.
        GameModel model = new GameModel();
        model.setTitle(title);
        model.setPackageName(pkgName);
        model.setEgretGameUrl(gameUrl);
        model.setEgretGameIcon(iconPath);
        model.setGameType(5);
        model.setInstallDate(System.currentTimeMillis());
        return model;
    }


    private HashMap<String, Object> buildEngineOptions() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        // The game id is the package name, and both loader and update URLs come from the intent.
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", pkgName);
        options.put("egret.runtime.loaderUrl", gameUrl);
        options.put("egret.runtime.updateUrl", updateUrl);
        return options;
    }


    @Override
    protected void onDestroy() {
        // The back key stops the engine itself; any other end of the page stops it here.
        if (engine != null && !exitHandled) {
            engine.game_engine_onStop();
        }
        super.onDestroy();
    }

    /**
     * Forwards each message from the engine to the activity it was built with.
     */
    static class JavaScriptInterface implements IGameExternalInterface.IGameExternalInterfaceCallBack {
        GameEgretActivity activity;

        JavaScriptInterface(GameEgretActivity activity) {
            this.activity = activity;
        }


        @Override
        public void callBack(String message) {
            DebugConfig.log("egret---msg---", message);
            activity.handleJsMessage(message);
        }
    }

}
