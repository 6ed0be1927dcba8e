/*
 * Lists installed games that are not yet in the game cache so the user can add them. onCreate
 * reads the launch extras, then builds the title bar and the list around an empty backing list.
 * loadGameList then scans installed packages on a background thread and posts the sorted result to
 * GameAddHandler, which runs on the main thread, copies the result into gameList and hands it to
 * the adapter. The adapter calls markAdded after a successful add, and tapping the title then
 * finishes with RESULT_OK.
 */
package com.ixvotec.gamebox.ui.game.add;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ui.EventBasedFragmentActivity;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.AppInfoUtils;
import com.ixvotec.gamebox.base.util.PackageInfoManager;
import com.ixvotec.gamebox.base.util.system.ActivityLauncher;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameAddActivity extends EventBasedFragmentActivity implements
        View.OnClickListener {

    /**
     * Intent extra keys written by start and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String EXTRA_GAME_LIST_EMPTY = "game_list_empty";
    private static final String EXTRA_SCENE = "scene";

    private TextView titleView;
    private ImageButton rotateButton;

    /**
     * Backing list shared with the adapter; it is created once in onCreate and only its contents
     * are replaced, so the adapter keeps the same reference.
     */
    private List<GameModel> gameList;
    private GameAddAdapter adapter;
    private ListView gameListView;

    private PackageManager packageManager = null;

    /**
     * Built while the activity is constructed, so it is bound to the main thread's Looper, and
     * loader messages are handled there.
     */
    private GameAddHandler handler = new GameAddHandler(this);

    /**
     * When true, loadGameList skips reading the cache, so every installed game is offered.
     */
    private boolean listEmpty;

    private TextView noAppView;

    /**
     * Set only by markAdded; decides whether closing from the title reports RESULT_OK.
     */
    private boolean hasAdded; // 是否添加过
    /**
     * Written by the loading thread from preferences, then passed to the adapter as its toast
     * switch.
     */
    private boolean isNewUser = false; // 是否是新用户

    /**
     * Launch scene from the intent, forwarded to the adapter for reporting.
     */
    private int scene = 0; // 当前启动场景

    /**
     * Static nested class with only a weak reference, so a queued message does not keep a finished
     * activity alive; once the activity is collected, messages are dropped.
     */
    static class GameAddHandler extends Handler {
        private static final int MSG_UPDATE_LIST = 1;
        private final WeakReference<GameAddActivity> activityRef;

        public GameAddHandler(GameAddActivity activity) {
            activityRef = new WeakReference<GameAddActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GameAddActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_LIST:
                    if (msg.obj == null) {
                        return;
                    }

                    @SuppressWarnings("unchecked")
                    List<GameModel> list = (List<GameModel>) msg.obj;
                    if (activity.gameList != null) {
                        // Copies the worker's result into the shared list and then empties the
                        // worker's copy; from here on the adapter works only on gameList.
                        activity.gameList.clear();
                        activity.gameList.addAll(list);
                        list.clear();
                        // An empty result shows the no-app text and leaves the adapter untouched.
                        if (activity.gameList.size() > 0) {
                            if (activity.noAppView.getVisibility() != View.GONE) {
                                activity.noAppView.setVisibility(View.GONE);
                            }
                            if (activity.adapter != null) {
                                activity.adapter.setShowToast(activity.isNewUser);
                                activity.adapter.setGames(activity.gameList);
                            }
                        } else {
                            activity.noAppView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Entry point for callers: puts the list-empty flag and the scene into the intent and launches
     * through ActivityLauncher.startActivitySafely.
     */
    public static void start(Activity activity, boolean listEmpty,
                              int scene) {
        Intent intent = new Intent(activity, GameAddActivity.class);
        intent.putExtra(EXTRA_GAME_LIST_EMPTY, listEmpty);
        intent.putExtra(EXTRA_SCENE, scene);
        ActivityLauncher.startActivitySafely(activity, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class's themed onCreate applies the title bar style before the layout is set.
        super.onCreateWithTheme(savedInstanceState, R.style.TitleBarStyle);
        setContentView(R.layout.gamebox_tag_activity_game_add);
        Intent intent = getIntent();
        // Without an intent, both extras keep their defaults: listEmpty false and scene 0.
        if (intent != null) {
            listEmpty = intent.getBooleanExtra(EXTRA_GAME_LIST_EMPTY, false);
            scene = intent.getIntExtra(EXTRA_SCENE, 0);
        }
        // The list must exist before initListView passes it to the adapter and before any loaded
        // result is copied into it.
        gameList = new ArrayList<GameModel>();
        packageManager = getPackageManager();
        initTitleBar();
        initListView();
        // Order matters: the adapter and noAppView must exist before the handler can deliver the
        // loaded list.
        loadGameList();
    }

    private void initTitleBar() {
        View titleLayout = findViewById(R.id.titleLayout);
        titleLayout
                .setBackgroundResource(R.drawable.gamebox_tag_task_title_repeat);
        rotateButton = (ImageButton) findViewById(R.id.btn_rotate_main);
        // The rotate button in the shared title layout is hidden and disabled on this screen.
        rotateButton.setVisibility(View.INVISIBLE);
        rotateButton.setEnabled(false);
        titleView = (TextView) findViewById(R.id.custom_title_txt);
        titleView.setText(R.string.gamebox_tag_gm_add_game_title);
        // Tapping the title closes the screen; RESULT_OK is set only if a game was added during
        // this visit.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasAdded) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    /**
     * Called by GameAddAdapter after a successful add; records it both for the result code and
     * persistently in GameBoxPrefs.
     */
    public void markAdded() {
        hasAdded = true;
        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setGameAdded(hasAdded);
    }

    private void initListView() {
        gameListView = (ListView) findViewById(R.id.gameAddListView);
        adapter = new GameAddAdapter(this, gameList);
        adapter.setScene(scene);
        gameListView.setAdapter(adapter);
        noAppView = (TextView) findViewById(R.id.no_app_tv);
    }

    /**
     * Does the package scan off the main thread; the only route back to the UI is the handler
     * message.
     */
    private void loadGameList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<GameModel> list = new ArrayList<GameModel>();
                List<PackageInfo> packages = PackageInfoManager.getInstance().getInstalledPackages();
                HashMap<String, String> cachedPkgMap = new HashMap<String, String>();
                // Unless the caller says the list is empty, package names already in
                // GameModelCache are collected so those games are left out; only the map keys are
                // tested.
                if (!listEmpty) {
                    isNewUser = GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                            .isNewUser();
                    List<GameModel> cacheList = null;
                    if (isNewUser) {
                        cacheList = GameModelCache.getInstance().getGames();
                    } else {
                        cacheList = GameModelCache.getInstance().getGames();
                    }
                    for (GameModel item : cacheList) {
                        cachedPkgMap.put(item.getPackageName(), "");
                    }
                    cacheList.clear();
                }

                boolean isCached = false;
                // A package is offered only if it has a name, AppInfoUtils judges it a game, it is
                // not this app, and it is not cached. For example, a game that is installed and
                // already cached is skipped.
                for (PackageInfo packageInfo : packages) {
                    if (TextUtils.isEmpty(packageInfo.packageName)) {
                        continue;
                    }
                    boolean isGame = AppInfoUtils
                            .isGame(packageInfo.applicationInfo);
                    if (!isGame) { // 过滤非游戏
                        continue;
                    }
                    if (packageInfo.packageName
                            .equals(GameBoxManager.getAppContext().getPackageName())) {//需要将自己过滤掉
                        continue;
                    }

                    isCached = cachedPkgMap.containsKey(packageInfo.packageName);
                    if (isCached) {
                        continue;
                    }

                    GameModel game = new GameModel();
                    game.setPackageName(packageInfo.packageName);
                    // The title comes from loadLabel, using the package manager captured in
                    // onCreate.
                    game.setTitle(packageInfo.applicationInfo.loadLabel(
                            packageManager).toString());
                    list.add(game);
                }
                cachedPkgMap.clear();
                GameUiUtils.getInstance().sortByName(list);
                // Nothing is posted once the activity is finishing; after that point the weak
                // reference in the handler covers the case.
                if(!isFinishing()) {
                    Message msg = handler.obtainMessage();
                    msg.obj = list;
                    msg.what = GameAddHandler.MSG_UPDATE_LIST;
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Nulling the adapter makes a message that arrives after destruction skip the adapter
        // update.
        adapter = null;
        if (gameList != null) {
            gameList.clear();
        }
        super.onDestroy();
    }
}
