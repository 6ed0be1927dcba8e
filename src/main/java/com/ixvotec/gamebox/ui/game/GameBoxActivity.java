/*
 * Hosts the game box's main screen: a root view sized from the screen that holds a title, a
 * two-tab bar and a ViewPager whose pages are the installed-games content fragment and the game
 * center fragment. onCreate parses launch extras from the intent, inflates and binds the views and
 * builds the fragments. When prefs still ask for a first scan, it covers the box with a loading
 * view while a worker thread scans and caches games. When the intent asks for a boost animation,
 * the pages are pushed down under a boost result view and later brought back by
 * runBoostExitAnimation, restoreContentLayout or returnToContent; the fields boostResultShown,
 * boostRunning, exitRequested, boostAnimDone and boostLocked carry that state across the chained
 * animation callbacks. Worker threads hand UI work back through a weakly referenced handler, and
 * entry, tab and open-source statistics go out through ReportHelper and GameReporter with a
 * foreground time summed between onStart and onStop.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.base.ui.EventBasedFragmentActivity;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.date.DateDiffUtils;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.base.util.system.LauncherUtil;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.service.ExitGameProblemModel;
import com.ixvotec.gamebox.ui.game.data.DataLoadState;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.extra.FloatWindowManager;
import com.ixvotec.gamebox.ui.game.fragment.GameCenterFragment;
import com.ixvotec.gamebox.ui.game.picks.PicksController;
import com.ixvotec.gamebox.ui.game.picks.BusinessAdsLoader;
import com.ixvotec.gamebox.ui.game.rocket.GameBoxBoostResultView;
import com.ixvotec.gamebox.ui.game.stats.ReportParams;
import com.ixvotec.gamebox.ui.game.tip.ExitGameManager;
import com.ixvotec.gamebox.ui.game.title.GameBoxTitle;
import com.ixvotec.gamebox.ui.game.utils.EgretGameUtils;
import com.ixvotec.gamebox.ui.game.utils.GameIconComposer;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.ui.game.utils.GameLog;
import com.ixvotec.gamebox.ui.widget.GameBoxGameLoadingView;
import com.nineoldandroids.animation.Animator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.ixvotec.gamebox.base.util.text.StringSplitter;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;
import com.ixvotec.gamebox.util.ApkInfoManager;
import com.ixvotec.gamebox.base.util.AppInfoUtils;
import com.ixvotec.gamebox.ui.game.utils.GuideHelper;

/**
 * Main activity of game box.
 *
 */
public class GameBoxActivity extends EventBasedFragmentActivity implements View.OnClickListener,
    GameBoxContentFragment.ContentLayoutChangedListener, GameBoxContentFragment.ContentMarker,
    GameBoxContentFragment.ReportHandler {

    /**
     * Tab indexes.
     */
    public static final int TAB_MY_GAMES = 0, TAB_GAME_CENTER = 1;

    public static final int RESUME_NORMAL = 0, RESUME_FROM_BOOST = 1, RESUME_FROM_BATTERY_BOOST = 2;

    /**
     * Key used for save and restore instance state.
     */
    private static final String GAME_CONTENT_TAG_KEY = "game_content_tag", GAME_CENTER_TAG_KEY = "game_center_tag", BOOST_STATE_KEY = "boost_string";

    /**
     * Handler message ids.
     */
    private static final int MSG_CREATE_SHORTCUT = 20010, MSG_SHOW_BOOST = 20016;
    /**
     * Posted with a one-second delay by startBackgroundCheck; ActivityHandler then queues the scan
     * task on BackgroundThread only if GameScanScheduler reports a scan as due.
     */
    public static final int MSG_DELAYED_CHECK = 28;

    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    // constants
    // /////////////////////////////////////////////////////////////////////////////////////////////////////

    public static final float CONTENT_HEIGHT_RATIO = 0.8f;

    /**
     * These pixel sizes are computed once, when the class is first initialized, so GameBoxManager
     * must already hold the application context by then. At density 3 they come to 201, 150, 60
     * and 279 pixels, the values used in the layout examples below.
     */
    public static final int TOP_BAR_HEIGHT = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 67.0F);
    public static final int TAB_BAR_HEIGHT = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 50.0F);
    public static final int MARGIN_SMALL = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 20.0F);
    public static final int BOTTOM_BAR_HEIGHT = DisplayUtils.dpToPx(GameBoxManager.getAppContext(), 93.0F);

    private static final int MAX_GUIDE_COUNT = 5;

    /**
     * Static, so shared by all instances; this class only reads it, sending it as the last field
     * of each tab stats report.
     */
    public static int isCurrentTab;

    /**
     * Which variant of the game center's title the cloud chose, written by
     * GameUiUtils.pickVariantName.
     */
    public static int titleVariantIndex;

    // ////////////////////////////////////////////////////////////////////////////////////////////////////
    // onCreate related
    // /////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean memGuideRocket;
    /**
     * Height of the boost result area, set by updateLayout as 80% of the content height minus the
     * tab and bottom bars. During a boost result the pager's top margin becomes this minus
     * TOP_BAR_HEIGHT, which pushes the pages below the result. Example: a content height of 1845
     * gives 1476 - 150 - 279 = 1047.
     */
    public int contentTopMargin = 0;

    /**
     * This getter and setMemGuideFlag both work on boostFlag, the one flag saved to and restored
     * from instance state. onCreate clears it after setup, and onRestoreInstanceState, which runs
     * later, puts the saved value back.
     */
    public boolean isExitFlagSet() {
        return boostFlag;
    }

    public void setMemGuideFlag(boolean flag) {
        boostFlag = flag;
    }

    /**
     * Root container.
     */
    private GameBoxRootView rootView = null;

    private GameBoxTitle gameTitle = null;
    private ViewPager viewPager = null;

    /**
     * Zero means not yet measured; getScreenMinSize fills it on first use and never resets it,
     * which holds across rotation because the shorter screen side does not change.
     */
    private int cachedScreenMinSize = 0;
    /**
     * Written by updateLayout on each call with the full screen height from DisplayUtils.
     */
    private int screenMinHeight = 0;
    /**
     * Handler for all UI related messages.
     */
    private ActivityHandler activityHandler = new ActivityHandler(this);

    /**
     * Start type (1 on first launch) and the source the box was opened from.
     */
    private int startType = 0, openFrom = 3;
    /**
     * Whether the open source still has to be reported.
     */
    private boolean reportOpenOnce = true;

    /**
     * Memory amount and percentage from the launch extras; showBoostResult copies them into the
     * result data as sizeKb and percent.
     */
    private long releaseMemory = 0;
    private int boostPercent = 0;
    /**
     * Set when a back press falls through to the default handling; onDestroy then decides whether
     * to launch the guide dialog or the shortcut guide.
     */
    private boolean showBoostResultView = false;
    /**
     * Used to collect loading state.
     */
    private ReportParams loadingState = new ReportParams();
    /**
     * Read once in onCreate so the value stays stable through this instance's life; onRestart
     * compares it with prefs again, enableBoost sets it, and reports send it inverted (0 when
     * true, 1 when false).
     */
    private boolean markWasInstalled = false;
    /**
     * firstResumeFlag stays true until the first background check thread clears it, so only the
     * first onStart after creation starts that check.
     */
    private boolean resumedFlag = false, firstResumeFlag = true;

    /**
     * Problem type passed when the box is opened after exiting a game.
     */
    private int problemType = 1;

    /**
     * Whether the game was entered from the launcher.
     */
    private boolean enterFromLauncher = false;
    /**
     * Whether is first launch.
     */
    private boolean firstLaunchFlag = true, resumeContent = false;

    /**
     * Used only as a report field; it changes only through setCurrentTab and does not follow the
     * pager's current page.
     */
    public int currentTab = TAB_GAME_CENTER;

    private View loadingLayout, boostResultLayout, myGameTab, gameCenterTab;
    /**
     * Both are created only when the first-scan stub is inflated and are set back to null once the
     * scan ends, so null means no loading view is showing.
     */
    private GameBoxGameLoadingView loadingView;

    /**
     * Shown after a game is boosted.
     */
    private GameBoxBoostResultView boostResultView;

    private LinearLayout boostExitTitle;

    private ImageView myGameIcon, gameCenterIcon;
    private Toast toast;
    /**
     * Written on the scan thread and read on the UI thread in reportFirstEntryStats, hence
     * volatile.
     */
    private volatile int loadedGameCount;
    private GameBoxContentFragment contentFragment;
    private GameCenterFragment centerFragment;
    private ContentPagerAdapter pagerAdapter;

    /**
     * Keeps the tab icons and colors in step with the pager and asks the game center fragment to
     * load its data each time its page is selected, whether by tab click or by swipe.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int tabIndex) {
            updateTabs(tabIndex);
            if (TAB_GAME_CENTER == tabIndex) {
                centerFragment.loadData();
            }
        }
    }

    /**
     * Filled by the init thread started in onCreate and dropped in onDestroy, so getCachedGames
     * can return null before that thread finishes or after destroy.
     */
    private List<GameModel> cachedGameModels = null;
    /**
     * Synchronized because the init thread adds to it while the UI thread may read it; onDestroy
     * clears it and sets the field to null.
     */
    private Set<String> pickedPackageNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Taken from the intent's extra bundle; it enables the fold-away on back press, the rocket
     * letter in reports and the exit-problem broadcast in onDestroy.
     */
    private boolean exitGameFlag = false;
    private int stubAction = 0;
    private ExitGameProblemModel exitProblemModel;
    /**
     * Whether or not is boosted.
     */
    private boolean boostedFlag = false;

    private EgretCreateShortCutDialog shortCutDialog;
    /**
     * These three are copied unchanged from the intent into the boost result data as flags,
     * packageName and excluded.
     */
    private int sceneType = 0;
    private String posId = "";
    private boolean newUser = false;

    /**
     * Cleared by showBoostResult once the animation it asks for has started, so a later
     * onNewIntent shows it again only if the new intent asks.
     */
    private boolean showBoostAnimation = false;
    /**
     * Stays false until the content is shown again or the title's boost reports it finished; while
     * false, a nonzero boostAnimType makes outside touch downs ignored.
     */
    private boolean boostAnimDone = false;
    /**
     * Zero means no boost animation type was given, in which case outside touches are never held
     * back.
     */
    private int boostAnimType = 0;

    private boolean animFlag = false, tempFlagB = false, tempFlagC = false;
    private boolean startedFlag = false;
    private String exitPlayGamePkg;
    /**
     * Filled lazily by updateLayout with 25dp in pixels and subtracted from the screen height to
     * get the content height.
     */
    private int defaultOpenFrom = 3, playBoostExitAnim = 0;
    /**
     * Saved under BOOST_STATE_KEY and restored in onRestoreInstanceState.
     */
    private boolean boostFlag = false;

    /**
     * Read from the ":replace_app" extra; for openFrom 103 it makes onDataLoaded send report type
     * 2 instead of 1.
     */
    private boolean onBoostStart = false;

    /**
     * boostResultShown is true while a result is fully on screen, so swipes and back presses fold
     * it away; boostLocked is set while a boost result owns the screen and cleared when the
     * content is shown again.
     */
    private boolean boostTimerRunning, boostResultShown, boostLocked;
    /**
     * boostTimerStart first holds the uptime at recordBoostStart and, after endBoostTimer, the
     * elapsed milliseconds; resumeCpuTime is the thread CPU time taken when computeGuideReason
     * prepares a result.
     */
    private long boostTimerStart, resumeCpuTime;

    /**
     * Built fresh by prepareBoostResult; computeGuideReason and showPicksPage read it.
     */
    private GameBoxBoostResultView.BoostResultData boostResultData;
    private boolean loadingDone;

    public boolean isBoostAnim() {
        return showBoostAnimation;
    }

    public boolean isBoostAnimDone() {
        return boostAnimDone;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////
    // life cycle methods
    // /////////////////////////////////////////////////////////////////////////////////////////////////////
    public List<GameModel> getCachedGames() {
        return cachedGameModels;
    }

    public Set<String> getPickedPackages() {
        return pickedPackageNames;
    }

    /**
     * Timings, prefs and cache state are reset before the theme is applied; then the intent is
     * parsed, the layout set and the content built, and the cache and picks loading start last,
     * off the UI thread or in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LoadTimeTracker.getInstance().resetTimings();
        LoadTimeTracker.startTestTimer("GameBoxActivity OnCreate");

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        LoadTimeTracker.getInstance().markStart("activity");
        LoadTimeTracker.getInstance().markStart("create");
        LoadTimeTracker.logElapsed("activity oncreate at ");
        // cache this to prevent multi calls in this life cycles
        markWasInstalled = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).hasInstalledGames();

        DataLoadState.getInstance().reset();

        // The cache stays in state 1 while this activity is visible; onStop sets it to 0.
        GameModelCache.getInstance().setState((byte) 1);

        super.onCreateWithTheme(savedInstanceState, R.style.GameBox_Transparent);

        // set the orientation unspecified
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Must come before setupContent: memGuideRocket decides whether pages are built, openFrom
        // is handed to the new fragments, and showBoostAnimation decides whether the boost result
        // opens.
        parseIntent();

        LoadTimeTracker.startTestTimer("GameboxActivity的setContentView");
        setContentView(R.layout.gamebox_tag_gamebox_main);
        LoadTimeTracker.endTestTimer("GameboxActivity的setContentView");
        LoadTimeTracker.logElapsed("activity oncreate set content ");

        // The loading state starts at "a"; it later becomes "y" when a first scan starts, "z" when
        // it ends and "g" when the boost result closes, and each change is followed by
        // refreshHeader, which reports only when isChanged says the state moved.
        loadingState.setValue("a");

        setupContent(savedInstanceState);

        // Clears boostFlag; a saved value still comes back in onRestoreInstanceState, which runs
        // after onCreate.
        setMemGuideFlag(false);

        LoadTimeTracker.logElapsed("activity oncreate other init");

        LoadTimeTracker.getInstance().markEnd("create");
        LoadTimeTracker.logElapsed("activity oncreate fiished ");

        LoadTimeTracker.endTestTimer("GameBoxActivity OnCreate");

        // Nothing waits for this thread, so readers of cachedGameModels and pickedPackageNames
        // must cope with a null list or a partly filled set while it runs.
        initThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Loading cached apps.
                cachedGameModels = GameModelCache.getInstance().getGames(false);

                // Put picked apps into Set.
                String pickedNames = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getPickedPackages();
                // Kept here, since onDestroy may drop the field while this runs.
                final Set<String> picked = pickedPackageNames;
                if (!TextUtils.isEmpty(pickedNames) && picked != null) {
                    // Each non-empty piece between "||" separators is added; an empty prefs value
                    // adds nothing.
                    StringSplitter.split(pickedNames, "||", new StringSplitter.PieceListener() {
                        @Override
                        public void onPieceFound(String pkgName) {
                            if (!TextUtils.isEmpty(pkgName)) {
                                picked.add(pkgName);
                            }
                        }
                    });
                }

            }
        });

        initThread.start();

        // The main position's ads, which the exit card shows, are fetched ahead and stored; Game
        // Center loads its own when shown.
        PicksController.preloadAll(this, new PicksController.PreloadFlags(true, false, false, false, false));
    }

    private Thread initThread;

    /**
     * Start type first, then views, then pages, since bindViews and initFragments need the
     * inflated layout and the final updateLayout needs the views and any inflated loading stub.
     */
    private void setupContent(Bundle savedInstanceState) {
        updateLaunchState();
        bindViews();
        initViews();

        // With the memory-guide rocket no pages or adapter are made, which leaves contentFragment
        // and centerFragment null; the many null checks on them in this class cover that case.
        if (!memGuideRocket) {
            initFragments(savedInstanceState);
        }

        // Runs on each creation: records the open and show times and increments the fetch count
        // that checkLauncherShortcut requires to exceed 5.
        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                ActivityStyleHelper.getInstance(GameBoxActivity.this).setLastOpenTime(System.currentTimeMillis());
                GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).updateShowTime();

                GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).increaseFetchCount();
            }
        });

        // First run: state "y" is reported, the loading stub covers the box, and the scan runs on
        // a new thread so the UI thread stays free.
        if(GameBoxPrefs.getInstance(this).isInitialScanNeeded()){
            loadingState.setValue("y");
            refreshHeader();
            ((ViewStub) findViewById(R.id.game_loading_stub_view)).inflate();
            loadingLayout = findViewById(R.id.loading_view_lay);
            loadingView = (GameBoxGameLoadingView) findViewById(R.id.game_loading_view_lay);
            loadingView.show(null);
            new Thread() {

                @Override
                public void run() {
                    GameUiUtils.getInstance().scanGames(18000, new GameUiUtils.ScanGamesCallback() {
                        @Override
                        public void onGameParsed(List<GameModel> gameData) {
                            // Each scanned model is marked as a game and saved to the cache; the
                            // count is kept for the "z" report, then the list passed in is
                            // cleared.
                            if (gameData != null && !gameData.isEmpty()) {
                                for (GameModel item : gameData) {
                                    item.setGame(true);
                                }

                                GameUiUtils.saveGamesToCache(gameData, false, GameUiUtils.MODE_ZERO);
                                loadedGameCount = gameData.size();
                                gameData.clear();
                            }
                            // These prefs are set even when the scan found nothing, so a later
                            // launch no longer asks for an initial scan.
                            GameBoxPrefs.getInstance(GameBoxActivity.this).setScanned(true);
                            GameBoxPrefs.getInstance(GameBoxActivity.this).setDataReady(true);
                            GameBoxPrefs.getInstance(GameBoxActivity.this).setDeviceId(DeviceInfo.getDeviceId());
                            GameBoxPrefs.getInstance(GameBoxActivity.this).setScanPending(false);
                            // Runs on the scan thread, not the UI thread, as does the fragment
                            // notice below.
                            refreshLayoutByMode();
                            if (contentFragment != null) {
                                contentFragment.onGamesScanned();
                            }
                            // Posted to the UI thread. Nulling loadingView and loadingLayout stops
                            // updateLayout from sizing them and makes a second run a no-op; the
                            // title init held back in bindViews is finished here, and "z" is
                            // reported unless the activity is finishing.
                            activityHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingView != null) {
                                        loadingView.hide();
                                        loadingLayout.setVisibility(View.GONE);
                                        loadingView = null;
                                        loadingLayout = null;
                                        updateLayout();
                                        gameTitle.setFinishInflateInit(true);
                                        gameTitle.initViews();
                                        if (!isFinishing()) {
                                            loadingState.setValue("z");
                                            refreshHeader();
                                        }
                                    }
                                }
                            });
                            // Posted after the loading view removal, and handler runnables run in
                            // post order, so content is created only once the loading view is
                            // gone.
                            activityHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Without pages (the memory-guide rocket) there is no content.
                                    if (contentFragment != null && GameBoxPrefs.getInstance(GameBoxActivity.this).isContentEnabled()) {
                                        contentFragment.delayCreateContent();
                                    }
                                }
                            });

                        }

                        @Override
                        public void onGameScanResult(int result) {

                        }

                    });
                }
            }.start();
        }
        // Runs after the optional stub inflation so the loading layout is sized too.
        updateLayout();

        // Comes last so the views and fragments the boost result uses already exist.
        if (showBoostAnimation) {
            if (contentFragment != null) {
                contentFragment.setShowBoostResult(true);
            }
            showBoostResult();
        }
    }

    /**
     * True only for openFrom 106; showBoostResult sends it as the result data's installed field.
     */
    public boolean isMyGameOpenFromBoost() {
        return openFrom == 106;
    }

    /**
     * The fragment tags let initFragments reattach the instances the FragmentManager restores
     * instead of making second copies.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(BOOST_STATE_KEY, boostFlag);
        super.onSaveInstanceState(outState);
        if (contentFragment != null) {
            outState.putString(GAME_CONTENT_TAG_KEY, contentFragment.getTag());
        }
        if (centerFragment != null) {
            outState.putString(GAME_CENTER_TAG_KEY, centerFragment.getTag());
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart, so it overrides the false set in onCreate.
        boostFlag = savedInstanceState.getBoolean(BOOST_STATE_KEY);
    }

    /**
     * The dialog appears when no date is stored for the package or the stored date is not today,
     * and no shortcut with that title and package exists. Example: stored date yesterday and no
     * shortcut, so the dialog shows and report 8, 1 is sent; stored date today, nothing happens. A
     * null model does nothing.
     */
    private void createShortcutIfNeeded(GameModel gameModel) {
        if (gameModel != null) {
            String gamePkgName = gameModel.getPackageName();
            String lastScDate = ActivityStyleHelper.getInstance(this).getShortcutDate(gamePkgName);
            boolean needCreate = false;
            if (TextUtils.isEmpty(lastScDate)) {
                needCreate = true;
            } else if (!TextUtils.isEmpty(lastScDate) && !lastScDate.equals(DateDiffUtils.getToday())) {
                needCreate = true;
            }
            needCreate = needCreate && !EgretGameUtils.hasShortcut(this, gameModel.getTitle(), gameModel.getPackageName(), true);
            if (needCreate) {
                shortCutDialog = new EgretCreateShortCutDialog(this);
                shortCutDialog.setGameModel(gameModel);
                shortCutDialog.setCreateListener(new EgretCreateShortCutDialog.OnShortCutCreatedListener() {
                    // After creation the games list is refreshed and the pager switches to the My
                    // Games tab, index 0.
                    @Override
                    public void onShortCutCreated() {
                        if (contentFragment != null) {
                            contentFragment.refreshGames();
                        }
                        viewPager.setCurrentItem(0);
                    }
                });
                shortCutDialog.show();

                ReportHelper.reportAction(8, 1);
            }
        }
    }

    public String getExitPlayGamePkg() {
        return exitPlayGamePkg;
    }

    private void initViews() {
        GameMemoryOptimizer.getInstance().setGameBoxActive(true);
    }

    /**
     * Opens a foreground interval: cachePickBoostData holds its start uptime, onStop adds the
     * interval to addForegroundTime, and reports use addForegroundTime plus the open interval.
     * Example: 5000 ms stored and onStart 2000 ms ago give 7000.
     */
    @Override
    protected void onStart() {
        LoadTimeTracker.startTestTimer("GameBoxActivity onStart");
        LoadTimeTracker.getInstance().markStart("start");
        cachePickBoostData = SystemClock.uptimeMillis();
        super.onStart();
        startedFlag = true;
        loadGameData();
        ActivityStyleHelper.getInstance(this).onActivityStart();
        LoadTimeTracker.getInstance().markEnd("start");
        LoadTimeTracker.endTestTimer("GameBoxActivity onStart");
    }

    /**
     * startedFlag limits this to one run per onStart, and firstResumeFlag limits the background
     * check to the first run after creation.
     */
    private void loadGameData() {

        if (startedFlag) {
            startedFlag = false;
            if (firstResumeFlag) {
                startBackgroundCheck();
            }

            BackgroundThread.post(new Runnable() {
                @Override
                public void run() {
                    // The sync mark is set only when the pager exists, auto load is allowed and
                    // games were installed at create time.
                    if (viewPager != null && AppInfoUtils.isAutoLoadAllowed() && markWasInstalled) {
                        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setNetworkSynced(true);
                        GameUiUtils.setNeedRefresh(false);
                    }
                }
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // sync data when first show my games (empty view)
        if (markWasInstalled != GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).hasInstalledGames() && viewPager.getCurrentItem() == TAB_MY_GAMES) {
            // Reached only when the installed state changed since it was cached and My Games is
            // the current tab; the list is reloaded only if its empty view is showing.
            markWasInstalled = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).hasInstalledGames();
            if (contentFragment != null && contentFragment.isEmptyViewShown()) {
                contentFragment.reload(true);
            }
        }
    }

    /**
     * On a worker thread: may refresh the layout mode, posts MSG_DELAYED_CHECK one second later,
     * reports launch stats, marks a close report for openFrom 103 or 106, and sends the launch
     * report once per instance, guarded by resumeContent.
     */
    private void startBackgroundCheck() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isContentEnabled()) {
                    refreshLayoutByMode();
                }

                activityHandler.sendEmptyMessageDelayed(MSG_DELAYED_CHECK, 1000);

                firstResumeFlag = false;
                reportLaunchStats();

                if (103 == openFrom || 106 == openFrom) {
                    GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setCloseReportNeeded(true);
                }

                if(!resumeContent) {
                    int currentFetch = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getFetchCount();
                    ReportHelper.reportLaunch(2, 0, startType, openFrom, currentFetch, 2);
                    resumeContent = true;
                }
            }
        }).start();
    }

    /**
     * Called from worker threads (scan and background check). It enables boost in prefs, refreshes
     * the fragment's mode, then creates the launcher shortcut if missing, with a source code from
     * openFrom mapped to a type and back; if it exists it reports icon state 2, 3.
     */
    public void refreshLayoutByMode() {
        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setBoostEnabled(true);
        if (contentFragment != null) {
            contentFragment.refreshMode();
        }

        if (!GameIconComposer.hasShortcut(this, true)) {
            GameBoxSettings.getInstance().setIconCreateState(1);
            GameIconComposer.createShortcut(GameBoxActivity.this, GameUiUtils.mapTypeToCode(GameUiUtils.mapCodeToType(openFrom)));
        } else {
            ReportHelper.reportIconState(2, 3);
        }

    }


    /**
     * True for openFrom 100 through 199, for 7 and 34 through 37, or for an exit-game launch.
     * Example: 150 and 35 give true; 200 gives false unless exitGameFlag is set.
     */
    private boolean isAnimationEnabled() {
        return (openFrom >= 100 && openFrom < 200) || openFrom == 7
                || openFrom == 35 || openFrom == 34
                || openFrom == 36 || openFrom == 37 || exitGameFlag;
    }

    /**
     * The first-launch pref is read once and cleared, so startType is 1 only on the first creation
     * after install and 0 afterwards; that first launch also records the launch times.
     */
    private void updateLaunchState() {
        // get the correct start type
        GameBoxPrefs spf = GameBoxPrefs.getInstance(GameBoxManager.getAppContext());
        startType = 0;

        firstLaunchFlag = spf.isFirstLaunch();
        if (spf.isFirstLaunch()) {
            spf.clearFirstLaunch();
            startType = 1; // first launch
            spf.setLaunchTime(System.currentTimeMillis());
            GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setFirstLaunchTime(System.currentTimeMillis());
        }
    }

    public boolean isFirstLaunch() {
        return firstLaunchFlag;
    }

    public boolean isAnimFlag() {
        return animFlag;
    }

    public void setAnimFlag(boolean flag) {
        animFlag = flag;
    }

    /**
     * Run from onCreate and onNewIntent. Fields change only when their extras are present, so a
     * new intent without an extra bundle leaves the previous exit, boost and scene values in
     * place.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("gamebox_open_from")) {
                openFrom = intent.getIntExtra("gamebox_open_from", 3);
            }

            // A launch with openFrom at 100 or above re-arms the one-time open-source report sent
            // by onDataLoaded.
            if (openFrom >= 100) { // from icons
                reportOpenOnce = true;
            }

            // extra bundle.
            Bundle extraBundle = intent.getBundleExtra("extra_bundle");
            if (extraBundle != null) {
                memGuideRocket = extraBundle.getBoolean(":game_mem_guide_rocket", false);

                exitGameFlag = extraBundle.getBoolean("game_box_exit_game", false);
                // Problem details are read only for an exit-game launch; otherwise they keep their
                // earlier values.
                if (exitGameFlag) {
                    problemType = extraBundle.getInt("problem_type", 1);
                    enterFromLauncher = extraBundle.getBoolean("is_enter_game_from_launcher", false);
                    exitProblemModel = extraBundle.getParcelable("problem_model");
                }

                sceneType = extraBundle.getInt("scene_type", 0);
                posId = extraBundle.getString("posid");
                newUser = extraBundle.getBoolean("is_new_user", false);
                showBoostAnimation = extraBundle.getBoolean(":show_boost_animation", false);
                GameLog.logActionMatch("GameBoxActivity.parseIntent  mSceneType:" + sceneType + "  " + "mPosId:" + posId + "  mIsNewUser:" + newUser
                        + "  mNeedShowRocketBoostAnim:" + showBoostAnimation);
                // The boost amounts are read only when an animation is requested; the percent
                // defaults to ApkInfoManager's boost percent.
                if (showBoostAnimation) {
                    boostAnimDone = false;
                    releaseMemory = extraBundle.getLong(":release_mem", 0);
                    boostPercent = extraBundle.getInt(":boost_percent", ApkInfoManager.getInstance().getBoostPercent());
                    boostAnimType = extraBundle.getInt(":boost_animation_type", 0);

                }
                boostedFlag = extraBundle.getBoolean("gamebox_is_boosted", false);
                onBoostStart = extraBundle.getBoolean(":replace_app", false);

                exitPlayGamePkg = extraBundle.getString(":exit_play_game_pkg_name");
                // A missing flag reads as false, so no dialog is made.
                boolean needCreateShortCut = extraBundle.getBoolean(":create_egret_short_cut");
                if (needCreateShortCut) {
                    GameModel gameModel = extraBundle.getParcelable(":egret_game_model_bundle");
                    createShortcutIfNeeded(gameModel);
                }
            }
        }
    }

    /**
     * Sizes the box from the screen. Content height is screen height minus 25dp; the root view
     * takes 80% of it in portrait and all of it in landscape, and the pager takes that height
     * minus the top and tab bars. Example at density 3 on a 1920-pixel-tall portrait screen:
     * content 1845, root 1476, pager 1476 - 201 - 150 = 1125.
     */
    public void updateLayout() {
        if(!GameBoxPrefs.getInstance(this).isInitialScanNeeded()) {
        }
        
        screenMinHeight = DisplayUtils.getScreenHeight(this);
        if (playBoostExitAnim <= 0) {
            playBoostExitAnim = DisplayUtils.dpToPx(this, 25.0F);
        }

        int contentHeight = screenMinHeight - playBoostExitAnim;

        float contentHeightRation = CONTENT_HEIGHT_RATIO;
        Configuration configuration = getResources().getConfiguration();
        if (configuration != null) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                contentHeightRation = 1f;
            }
        }
        contentTopMargin = (int) (contentHeight * CONTENT_HEIGHT_RATIO - TAB_BAR_HEIGHT - BOTTOM_BAR_HEIGHT);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getContentWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        params.height = (int) (contentHeight * contentHeightRation);
        // Width is the shorter screen side minus 20dp, the same as getContentWidth, so the box
        // keeps one width in both orientations.
        params.width = getScreenMinSize() - DisplayUtils.dpToPx(this, 20.0F);
        rootView.setLayoutParams(params);

        // boostResultLayout is null until its stub is inflated; setLayoutHeight ignores null.
        setLayoutHeight((ViewGroup) boostResultLayout, contentTopMargin);
        setLayoutHeight(viewPager, (int) (contentHeightRation * contentHeight - TOP_BAR_HEIGHT - TAB_BAR_HEIGHT));

        // The loading layout fills the root and gets the gradient with all corners rounded.
        if (null != loadingLayout) {
            FrameLayout.LayoutParams loadParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            loadingLayout.setLayoutParams(loadParams);
            GameUiUtils.getInstance();
            GameUiUtils.setGradientBackground(loadingLayout, GameUiUtils.gradientColorsF, GameUiUtils.cornerRadiiAll);
        }
    }

    public int getContentWidth() {
        return getScreenMinSize() - MARGIN_SMALL;
    }

    /**
     * Expects the view to already have layout params, as inflated views do; params are reassigned
     * only on a change, so an unchanged height triggers no new layout request.
     */
    private void setLayoutHeight(ViewGroup view, int height) {
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params.height != height) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    private void bindViews() {
        // bind views
        rootView = (GameBoxRootView) findViewById(R.id.gameBoxContainer);

        gameTitle = (GameBoxTitle) findViewById(R.id.gamebox_top_lay);
        // While a first scan is pending, the title's init waits for the scan callback, which calls
        // setFinishInflateInit(true) and initViews.
        gameTitle.setFinishInflateInit(!GameBoxPrefs.getInstance(this).isInitialScanNeeded());
        viewPager = (ViewPager) findViewById(R.id.gamebox_viewswitcher);

        myGameTab = findViewById(R.id.gamebox_tag_my_game_content);
        gameCenterTab = findViewById(R.id.gamebox_tag_game_center_content);

        myGameIcon = (ImageView) findViewById(R.id.gamebox_tag_my_game_imageview);
        gameCenterIcon = (ImageView) findViewById(R.id.gamebox_tag_game_center_imageview);

        myGameText = (TextView) findViewById(R.id.gamebox_tag_my_game_text);
        gameCenterText = (TextView) findViewById(R.id.gamebox_tag_game_center_text);

        // Also sends a tab report through reportEntryStats each time views are bound.
        updateGameCenterTitle();

        myGameTab.setOnClickListener(this);
        gameCenterTab.setOnClickListener(this);

        // initFragments sets a new listener again, which replaces this one when pages are built.
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // Paints the first tab selected, matching initFragments' setCurrentItem(0).
        updateTabs(0);
    }

    private TextView gameCenterText, myGameText;

    /**
     * The cloud string, defaulting to the string resource, goes to pickVariantName, whose result
     * becomes the tab label; an "f" tab report follows.
     */
    private void updateGameCenterTitle() {
        if (gameCenterText != null) {
            String configData = CloudConfig.getString(
                                        "switch",
                                        "chooice_gamecenter_name_text",
                                        getResources().getString(R.string.gamebox_tag_gamecenter_all_name),
                                        true);
            String gameboxText = GameUiUtils.pickVariantName("chooice_gamecenter_name_index", configData);
            gameCenterText.setText(gameboxText);
            reportEntryStats();
        }
    }

    /**
     * Index 0 selects My Games and 1 the game center; the selected tab gets its "click" icon and
     * blue 0xFF2E7DEF text, the other grey 0xFF858585. Other indexes change nothing.
     */
    private void updateTabs(int index) {
        if (myGameTab != null && gameCenterTab != null) {
            if (index == 0) {
                myGameIcon.setImageResource(R.drawable.gamebox_tag_my_games_icon_click);
                myGameText.setTextColor(0xFF2E7DEF);

                gameCenterIcon.setImageResource(R.drawable.gamebox_tag_game_center_icon);
                gameCenterText.setTextColor(0xFF858585);
            } else if (index == 1) {
                myGameIcon.setImageResource(R.drawable.gamebox_tag_my_games_icon);
                myGameText.setTextColor(0xFF858585);

                gameCenterIcon.setImageResource(R.drawable.gamebox_tag_game_center_icon_click);
                gameCenterText.setTextColor(0xFF2E7DEF);

            }
        }
    }

    public boolean isOnMyGameTab() {
        return viewPager != null && viewPager.getCurrentItem() == TAB_MY_GAMES;
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).saveOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Puts the game cache back in state 0 and closes the foreground interval. Example: 5000
        // stored and onStart 3000 ms ago give 8000, and the zeroed start makes reports until the
        // next onStart add no open interval.
        GameModelCache.getInstance().setState((byte) 0);

        addForegroundTime += (SystemClock.uptimeMillis() - cachePickBoostData);
        cachePickBoostData = 0;
    }

    @Override
    public void finish() {

        super.finish();
    }

    /**
     * windowFocusedOnce is per instance; firstColdStart is static, so the delayed content creation
     * here happens only for the first instance in the process whose window gains focus with a
     * content fragment.
     */
    private boolean windowFocusedOnce = false;
    static boolean firstColdStart = true;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LoadTimeTracker.startTestTimer("GameBoxActivity onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
        LoadTimeTracker.getInstance().markStart("windowfocuschanged");
        // update for cold start
        if (hasFocus && !windowFocusedOnce) {
            // Without a content fragment firstColdStart stays true, leaving the delayed creation
            // to a later instance.
            if (firstColdStart) {
                if (contentFragment != null) {
                    LoadTimeTracker.logElapsed(" **** cold start and *** ");
                    firstColdStart = false;
                    LoadTimeTracker.startTestTimer("GameboxActivity-->onWindowFocusChanged-->delayCreateContent");
                    if(GameBoxPrefs.getInstance(this).isContentEnabled()) {
                        contentFragment.delayCreateContent();
                    }
                    LoadTimeTracker.endTestTimer("GameboxActivity-->onWindowFocusChanged-->delayCreateContent");
                }

            }

            LoadTimeTracker.getInstance().markEnd("windowfocuschanged");
            LoadTimeTracker.getInstance().markEnd("show");
            LoadTimeTracker.getInstance().markEnd("activity");

            LoadTimeTracker.getInstance().markStart("layout");
            windowFocusedOnce = true;
        }
        LoadTimeTracker.endTestTimer("GameBoxActivity onWindowFocusChanged");

    }

    @Override
    protected void onResume() {
        LoadTimeTracker.getInstance().markStart("resume");
        super.onResume();
        resumedFlag = true;
        resumeStateReport();
        LoadTimeTracker.getInstance().markEnd("resume");

        LoadTimeTracker.getInstance().setColdStart(firstColdStart);
        LoadTimeTracker.logElapsed("activity onresume fiished ");
    }

    private void resumeStateReport() {
        if (resumedFlag) {
            resumedFlag = false;
        }
    }

    /**
     * Recomputes sizes for the new orientation; cachedScreenMinSize stays valid since the shorter
     * side is the same.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // screen orientation changed.
        updateLayout();
    }

    /**
     * Example: 1080 by 1920 gives 1080, whichever way the device is held.
     */
    private int getScreenMinSize() {
        if (cachedScreenMinSize == 0) {
            int width = DisplayUtils.getScreenWidth(this);
            int height = DisplayUtils.getScreenHeight(this);

            cachedScreenMinSize = width >= height ? height : width;
        }
        return cachedScreenMinSize;
    }

    /**
     * True only when both launcher checks pass, the fetch count exceeds 5, the shortcut guide is
     * not done, the game box shortcut is found and its screen does not rank first among desktop
     * screens. Example: screens {0, 1, 2} with the shortcut on 2 give rank 3, so the guide is
     * wanted.
     */
    private boolean checkLauncherShortcut() {
        boolean isCreateD = false;
        Context appContext = GameBoxManager.getAppContext();
        if (GameIconComposer.isLauncherSupported(appContext)) {
            ActivityStyleHelper styleHelper = ActivityStyleHelper.getInstance(appContext);
            String defaultLauncherPkg = LauncherUtil.getInstance().getDefaultLauncherPackage(false);
            if (GameBoxPrefs.getInstance(appContext).getFetchCount() > 5 && !styleHelper.isShortcutGuideDone()
                    && LauncherUtil.getInstance().isLauncherSupported(appContext, defaultLauncherPkg)) {

                List<LauncherUtil.CMShortcutInfo> cmshortcutlist = LauncherUtil.getInstance().getShortcuts(appContext, defaultLauncherPkg);
                if (cmshortcutlist != null) {
                    LauncherUtil.LauncherDesktopInfo rangeInfo = LauncherUtil.getInstance().getDesktopInfo(cmshortcutlist);
                    LauncherUtil.CMShortcutInfo info = LauncherUtil.findShortcut(cmshortcutlist, LauncherUtil.getGameBoxShortcutName());

                    if (info != null && rangeInfo != null) {
                        if (getScreenRank(rangeInfo.setScreen, info.screen) != 1) {
                            isCreateD = true;
                        }
                    }
                }
            }
        }
        return isCreateD;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The init thread holds its own reference to the set, so it can keep adding to that object
        // after this field is nulled.
        if(cachedGameModels != null) {
            cachedGameModels.clear();
            cachedGameModels = null;
        }
        if(pickedPackageNames != null){
            pickedPackageNames.clear();
            pickedPackageNames = null;
        }

        // An exit-game launch sends the exit-problem action as a broadcast from the application
        // context.
        if(isExitGame()) {
            Context appContext = GameBoxManager.getAppContext();
            Intent intent = new Intent();
            intent.setAction("com.ixvotec.gamebox.sdk.exitproblem");
            appContext.sendBroadcast(intent);
        }

        if(memGuideRocket){
            FloatWindowManager.getInstance().showCurrentTip();
        }

        // Sends the collected load timings; the title's click count is reported unless the
        // memory-guide rocket was shown.
        LoadTimeTracker.getInstance().reportTimings();
        if(null != gameTitle && !memGuideRocket) {
            GameReporter.reportClick(1, gameTitle.getClickWatetPoloCount(), 2);
        }
        GameBoxSettings.getInstance().setBoxOpenState(0);
        if(enterFromLauncher && 1 != CloudConfig.getInt(
                "switch", "show_gamebox_guide_at_permanent_notification_or_float_window",
                1)) {
            stubAction();
        }

        // Only after a default back press: the guide dialog starts when it was never shown, My
        // Games is current and openFrom is not 3; otherwise the shortcut guide may start if
        // checkLauncherShortcut agrees. This runs before viewPager is nulled below, which
        // isOnMyGameTab needs.
        if (showBoostResultView) {
            boolean clearedDialog = !GameBoxPrefs.getInstance(this).isGuideDialogShown() && isOnMyGameTab() && openFrom != 3;

            if (clearedDialog) {
                startActivity(new Intent(GameBoxActivity.this, GameBoxGuideDialogActivity.class));
            }

            if (!clearedDialog && checkLauncherShortcut()) {
                // shortcut guide
                startActivity(new Intent(GameBoxActivity.this, GameBoxForLaunchActivity.class));
            }
        }
        if (GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isExitGuidePending()) {
            GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setExitGuidePending(false);
        }
        // Records when the user last left from the My Games tab.
        if (isOnMyGameTab()) {
            ActivityStyleHelper.getInstance(this).setLastMyGameTime(System.currentTimeMillis());
        }

        AppIconImageView.clearCache(this);
        if (null != gameTitle) {
            gameTitle.release();
        }
        // Nulled last; later calls into this instance check viewPager for null.
        if(null != viewPager) {
            viewPager.removeAllViews();
            viewPager = null;
        }
    }

    /**
     * Returns the 1-based rank of the given screen among the screens in the set, or 200 if the set is empty.
     */
    private static int getScreenRank(HashSet<Integer> pntCntSet, int currentPntCnt) {
        // Counts entries lower than the current screen. Example: set {0, 1, 2} and screen 0 give
        // 1; screen 2 gives 3. A null set also gives 200.
        if (null != pntCntSet && pntCntSet.size() > 0) {
            int rank = 1;
            for (Integer pntCnt : pntCntSet) {
                if (pntCnt.intValue() < currentPntCnt) {
                    ++rank;
                }
            }

            return rank;
        }
        return 200;
    }

    private void showNotificationToast() {
        final int mode = GameBoxSettings.getInstance().getProblemGuideState();
        if(2 != mode) {
            long guideTime = GameBoxSettings.getInstance().getNotificationGuideTime();
            int hasLaunched = GameBoxPrefs.getInstance(this).getLaunchCountToday();
            int maxGuidePerDay = CloudConfig.getInt("switch",
                                               "max_num_per_day_gamebox_guide_at_permanent_notification",
                                               1);
            if(!DateDiffUtils.isToday(guideTime) && hasLaunched < maxGuidePerDay) {

            }
        }
        Toast.makeText(this, getString(R.string.gamebox_tag_gamebox_start_games_from_notification_bar), Toast.LENGTH_LONG).show();
    }

    private void stubAction() {
    }

    /**
     * Only for openFrom 104. A stubAction of 3 with problem guide state 1 moves that state to 2
     * and reports 14, 1; a stubAction of 2 with install guide state 1 resets it to 0 and reports
     * 13, 1.
     */
    private void reportLaunchStats() {
        if (104 == openFrom) {
            int problemState = GameBoxSettings.getInstance().getProblemGuideState();
            if (3 == stubAction && 1 == problemState) {
                GameBoxSettings.getInstance().setProblemGuideState(2);
                ReportHelper.reportGuideState(14, 1);
            }
            int installState = GameBoxSettings.getInstance().getInstallGuideState();
            if (2 == stubAction && 1 == installState) {
                GameBoxSettings.getInstance().setInstallGuideState(0);
                ReportHelper.reportGuideState(13, 1);
            }
        }
    }

    /**
     * Three routes: on an exit-game launch with a result fully shown, fold it away; else let the
     * content fragment take the press when visible and able; else finish normally and mark
     * showBoostResultView for onDestroy. The last two store the back press time.
     */
    @Override
    public void onBackPressed() {
        if (exitGameFlag && boostResultView != null && boostResultShown) {
            runBoostExitAnimation();
        } else {
            GameBoxSettings.getInstance().setLastBackPressTime(System.currentTimeMillis());
            if (viewPager != null && contentFragment != null && contentFragment.isContentVisible()
                    && contentFragment.canHandleBack()) {
                contentFragment.handleBack();
            } else {
                super.onBackPressed();
                showBoostResultView = true;
            }
        }
    }

    /**
     * Start uptime of the current foreground interval, or 0 while stopped; addForegroundTime sums
     * the closed intervals.
     */
    private long cachePickBoostData = 0;
    private long addForegroundTime = 0;

    @Override
    public void onClick(View view) {
        // Tab clicks are ignored while a picks page is sliding in.
        if (!boostRunning) {
            if (view == myGameTab) {
                viewPager.setCurrentItem(0);
            } else if (view == gameCenterTab) {
                // Inside the outer check boostRunning is false, so this restores the layout when a
                // result is shown, before switching to the game center.
                if (boostRunning || boostResultShown) {
                    restoreContentLayout();
                    boostRunning = false;
                }
                viewPager.setCurrentItem(1);
                BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Foreground time is the closed total plus the open interval, narrowed to
                        // int for the report; the "d" label sets this click report apart from the
                        // "f" one sent by reportEntryStats.
                        long localAddForegroundTime = addForegroundTime;
                        localAddForegroundTime += (cachePickBoostData > 0 ? (SystemClock.uptimeMillis() - cachePickBoostData) : 0);
                        localAddForegroundTime = (int) localAddForegroundTime;
                        int gameCount = contentFragment != null ? contentFragment.getGameCount() : 0;
                        ReportHelper.reportTabStats(openFrom, gameCount, "d", startType, (int) localAddForegroundTime, 1, isCurrentTab);
                    }
                });
            }
        }
    }

    /**
     * Reached through MSG_SHOW_BOOST; the dialog activity starts in a new task with
     * "boost_open_show" set to 3 when GuideHelper allows it.
     */
    private void showBoostGuideIfNeeded(Context context) {
        if (context != null && GuideHelper.shouldEnableGuide(context, false)) {
            Intent dialogIntent = new Intent(GameBoxActivity.this, GameBoxGuideDialogActivity.class);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialogIntent.putExtra("boost_open_show", 3);
            startActivity(dialogIntent);
        }
    }

    private void showBoostEnabledToast() {
        Toast.makeText(this, getString(R.string.gamebox_tag_gamebox_boost_enabled_toast), Toast.LENGTH_LONG).show();
    }

    public void onBoostResultClose() {
        loadingState.setValue("g");
        refreshHeader();
    }

    private void enableBoost() {
        // Only the first call while games are not marked installed flips the mark, enables boost,
        // caches games and refreshes the mode; the enabled toast shows on every call.
        if (!markWasInstalled) {
            markWasInstalled = true;
            cacheGamesForOpen(openFrom);
            if (contentFragment != null) {
                contentFragment.refreshMode();
            }
            Message message = activityHandler.obtainMessage();
            message.what = MSG_CREATE_SHORTCUT;
            activityHandler.sendMessageDelayed(message, 0L);
        }
        showBoostEnabledToast();
    }

    /**
     * Acts only for openFrom 29 when not boosted, and then also makes the launcher shortcut if it
     * is missing.
     */
    public void checkEnableBoost() {
        if (!boostedFlag && openFrom == 29) {
            enableBoost();
            int iconSource = GameUiUtils.mapTypeToCode(GameUiUtils.mapCodeToType(openFrom));
            if (!GameIconComposer.hasShortcut(this, true)) {
                GameBoxSettings.getInstance().setIconCreateState(1);
                GameIconComposer.createShortcut(this, iconSource);
            }
        }
    }

    /**
     * The pref and report run on the caller's thread; the cache walk runs on BackgroundThread,
     * re-adding each cached model marked as a game.
     */
    private void cacheGamesForOpen(int openFrom) {
        GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setBoostEnabled(true);
        ReportHelper.reportBoostEnabled(GameUiUtils.mapCodeToType(openFrom));
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                List<GameModel> cachedGames = GameModelCache.getInstance().getGames();
                cacheGameModels(cachedGames);
            }
        });
    }

    private void cacheGameModels(List<GameModel> gameModels) {
        if (gameModels != null && !gameModels.isEmpty()) {
            for (int i = 0; i < gameModels.size(); i++) {
                GameModel model = gameModels.get(i);
                model.setGame(true);
                GameModelCache.getInstance().add(model);
            }
        }
    }

    /**
     * setIntent comes first so parseIntent reads the new extras; the content fragment hears of the
     * intent before the fields change, and a new boost request shows the result again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // set the new intent.
        setIntent(intent);
        if (contentFragment != null) {
            contentFragment.handleNewIntent();
        }
        parseIntent();
        if (showBoostAnimation) {
            if (contentFragment != null) {
                contentFragment.setShowBoostResult(true);
            }
            showBoostResult();
        }
    }

    /**
     * Reports the entry stats if the loading state has changed.
     */
    public void refreshHeader() {
        reportFirstEntryStats(loadingState.isChanged());
    }

    /**
     * Real triggers for stats.
     *
     * @param changed
     */
    private void reportFirstEntryStats(boolean changed) {
        // Reported only when the loading state changed. hasLogo is 2 when the content's top game
        // has a package name, else 0; isInstalled is 0 when games were installed at create time.
        if (changed) {
            GameModel topGame = contentFragment != null ? contentFragment.getTopGame() : null;
            int hasLogo = topGame != null && !TextUtils.isEmpty(topGame.getPackageName()) ? 2 : 0;
            String enterValue = "_" + loadingState.joinValues();
            String headerState = loadingState.getValue();
            int sceneState = loadingState.getChangeCount();

            long realAddForegroundTime = addForegroundTime;
            realAddForegroundTime += (cachePickBoostData > 0 ? (SystemClock.uptimeMillis() - cachePickBoostData) : 0);
            realAddForegroundTime = (int) realAddForegroundTime;

            int gameCount = contentFragment != null ? contentFragment.getGameCount() : 0;

            // in state "z" the scanned game count is used when the content has none yet.
            if ("z".equals(headerState) && gameCount == 0) {
                gameCount = loadedGameCount;
            }

            int isInstalled = markWasInstalled ? 0 : 1;

            String isFromRocket = "";
            // An exit-game launch adds "A" or "B" for exit game style 1 or 2; other styles and
            // launches send "".
            if (isExitGame()) {
                if (GameUiUtils.getExitGameStyle() == 1) {
                    isFromRocket = "A";
                } else if (GameUiUtils.getExitGameStyle() == 2) {
                    isFromRocket = "B";
                }
            }

            ReportHelper.reportEnter(2,
                    openFrom, isInstalled, hasLogo,
                    gameCount, 0, 0, enterValue, headerState,
                    startType, (int) realAddForegroundTime, 0,
                    0, 0, 0, "", 2,
                    currentTab, sceneState, isFromRocket);
        }
    }

    /**
     * Runs on BackgroundThread with the same foreground sum as onClick, under the label "f".
     */
    public void reportEntryStats() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                long localAddForegroundTime = addForegroundTime;
                localAddForegroundTime += (cachePickBoostData > 0 ? (SystemClock.uptimeMillis() - cachePickBoostData) : 0);
                localAddForegroundTime = (int) localAddForegroundTime;
                int gameCount = contentFragment != null ? contentFragment.getGameCount() : 0;
                ReportHelper.reportTabStats(openFrom, gameCount, "f", startType, (int) localAddForegroundTime, 1, isCurrentTab);
            }
        });
    }

    @Override
    public void onContentChanged(boolean show) {
        updateLayout();
    }

    @Override
    public ReportParams getStatHandler() {
        return loadingState;
    }

    @Override
    public void reportGameState(GameModel gameModel, int state, int dataState, int position, int format, int genera,
                                int generaType, boolean useMaxState) {
        // Same shape as reportFirstEntryStats but with the item's own fields. sceneState is 0xff
        // when useMaxState is set, else the change count; itemType is 1 for game type 4, else 2.
        if (loadingState.isChanged()) {
            int hasLogo = gameModel != null && !TextUtils.isEmpty(gameModel.getPackageName()) ? 2 : 0;
            String enterValue = "_" + loadingState.joinValues();
            String headerState = loadingState.getValue();

            int sceneState = useMaxState ? 0xff : loadingState.getChangeCount();

            long realAddForegroundTime = addForegroundTime;
            realAddForegroundTime += (cachePickBoostData > 0 ? (SystemClock.uptimeMillis() - cachePickBoostData) : 0);
            realAddForegroundTime = (int) realAddForegroundTime;

            int isInstalled = markWasInstalled ? 0 : 1;

            int itemType = 2;
            if (gameModel != null && gameModel.getGameType() == 4) {
                itemType = 1;
            }

            String isFromRocket = "";
            if (isExitGame()) {
                if (GameUiUtils.getExitGameStyle() == 1) {
                    isFromRocket = "A";
                } else if (GameUiUtils.getExitGameStyle() == 2) {
                    isFromRocket = "B";
                }
            }

            ReportHelper.reportEnter(2,
                    openFrom, isInstalled, hasLogo,
                    state, 0, format, enterValue,
                    headerState, startType,
                    (int) realAddForegroundTime, dataState,
                    position, genera, generaType, "", itemType,
                    currentTab, sceneState, isFromRocket);
        }
    }

    @Override
    public void onDataLoaded() {
        // Sends the open-source report once per arming by parseIntent, and only for openFrom above
        // 100. Example: 103 boosted with onBoostStart gives url 10 and type 2; 106 unboosted gives
        // 16 and type 0; an unlisted code such as 150 gives url 0.
        if (reportOpenOnce) {
            reportOpenOnce = false;

            // report open from Icons, gamebox guides.
            if (openFrom > 100) {
                int url;
                int type = 0;
                if (openFrom == 101) {
                    url = 8;
                } else if (openFrom == 102) {
                    url = 6;
                } else if (openFrom == 103) {
                    url = boostedFlag ? 10 : 11;
                    type = onBoostStart ? 2 : 1;
                } else if (openFrom == 106) {
                    url = boostedFlag ? 17 : 16;
                } else if (openFrom == 107) {
                    url = boostedFlag ? 20 : 19;
                    type = 2;
                } else if (openFrom == 108) {
                    url = boostedFlag ? 22 : 21;
                    type = 2;
                } else if (openFrom == 109) {
                    url = 23;
                } else {
                    url = 0;
                }
                ReportHelper.reportOpenSource(url, 1, "", type);
            }
        }
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }

    public boolean isExitGame() {
        return exitGameFlag;
    }

    public int getOpenFrom() {
        return openFrom;
    }

    public Handler getHandler() {
        return activityHandler;
    }

    public ReportParams getLoadingState() {
        return loadingState;
    }

    public List<GameModel> getContentGames() {
        if (contentFragment != null) {
            return contentFragment.getGames();
        }
        return null;
    }

    /**
     * A missing pager counts as page 0, so only position 0 matches then.
     */
    public boolean isCurrentTabSelected(int position) {
        if (position == (viewPager != null ? viewPager.getCurrentItem() : 0)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list of the fragment on the current page, or null when the pager or that
     * fragment is missing.
     */
    public ListView getCurrentListView() {
        ListView listView = null;
        if (viewPager != null) {
            int page = viewPager.getCurrentItem();
            if (TAB_MY_GAMES == page && contentFragment != null) {
                listView = contentFragment.getListView();
            } else if (TAB_GAME_CENTER == page && centerFragment != null) {
                listView = centerFragment.getListView();
            }
        }
        return listView;
    }

    public void showFormattedToast(String message, int defStringResId) {
        // One Toast is reused so quick calls replace its text instead of queueing; the resource
        // string is formatted with message and shown centered, 100dp down.
        if (null == toast) {
            toast = Toast.makeText(this, getResources().getString(defStringResId, message), Toast.LENGTH_SHORT);
        } else {
            toast.setText(getResources().getString(defStringResId, message));
        }

        toast.setGravity(Gravity.CENTER, 0, DisplayUtils.dpToPx(this, 100.0F));
        toast.show();
    }

    public void showToastText(String message) {
        if (null == toast) {
            toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }

        toast.setGravity(Gravity.CENTER, 0, DisplayUtils.dpToPx(this, 100.0F));
        toast.show();
    }

    public int getOpenFromCode() {
        return openFrom;
    }

    public int getBoostPercent() {
        return boostPercent;
    }

    /**
     * When shouldHandleTouch says no, the event is consumed without the default Activity handling,
     * which for a window set to close on outside touch would finish the activity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (shouldHandleTouch(event)) {
            return super.onTouchEvent(event);
        }

        return true;
    }

    // A touch down outside the window goes to the default handling unless the boost animation is still running.
    private boolean shouldHandleTouch(MotionEvent event) {
        boolean handle = true;

        Window window = getWindow();
        // Only an ACTION_DOWN outside the window with a decor view can reach the default handling,
        // and not while a boost animation of nonzero type is unfinished; every other event returns
        // false here.
        if (event.getAction() == MotionEvent.ACTION_DOWN && isOutsideWindow(window, event) && window.peekDecorView() != null) {
            boolean needShowBoostAnim = boostAnimType != 0;
            if (needShowBoostAnim && !boostAnimDone) {
                handle = false;
            }
        } else {
            handle = false;
        }

        return handle;
    }

    /**
     * Event coordinates are relative to the window, so a point beyond the window touch slop past
     * any edge counts as outside. Example: slop 32 and width 1000 put x = 1020 inside and x = 1040
     * outside.
     */
    private boolean isOutsideWindow(Window window, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        final int slop = ViewConfiguration.get(GameBoxManager.getAppContext()).getScaledWindowTouchSlop();
        final View decorView = window.getDecorView();
        return (x < -slop) || (y < -slop) || (x > (decorView.getWidth() + slop)) || (y > (decorView.getHeight() + slop));
    }

    private void initFragments(Bundle savedInstanceState) {
        // After a recreation the FragmentManager has already restored the fragments, so they are
        // looked up by the saved tags.
        if (savedInstanceState != null) {
            String tag = savedInstanceState.getString(GAME_CONTENT_TAG_KEY);
            if (!TextUtils.isEmpty(tag)) {
                contentFragment = (GameBoxContentFragment) getSupportFragmentManager().findFragmentByTag(tag);
            }

            tag = savedInstanceState.getString(GAME_CENTER_TAG_KEY);
            if (!TextUtils.isEmpty(tag)) {
                centerFragment = (GameCenterFragment) getSupportFragmentManager().findFragmentByTag(tag);
            }
        }

        if (contentFragment == null) {
            contentFragment = GameBoxContentFragment.newInstance(openFrom);
        }
        if (centerFragment == null) {
            centerFragment = GameCenterFragment.newInstance(openFrom);
        }

        // List order sets the page indexes: content at 0 and game center at 1, matching
        // TAB_MY_GAMES and TAB_GAME_CENTER.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(contentFragment);
        fragments.add(centerFragment);

        pagerAdapter = new ContentPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new PageChangeListener());

    }

    public boolean isBoostResultShown() {
        return boostResultShown;
    }

    /**
     * Show the boost result.
     */
    private void showBoostResult() {
        // prepare data.
        exitRequested = false;
        // Locked before the views change; restoreContentLayout unlocks at once, returnToContent
        // when the content animation ends.
        setBoostLocked(true);

        recordBoostStart();

        showBoostAnimation = false;
        // change the content view to the result view.
        boostResultShown = false;
        if (exitGameFlag) {
            GameMemoryOptimizer.getInstance().onExitGameBoost();
        }
        if (null != gameTitle) {
            gameTitle.setVisibility(View.INVISIBLE);
        }
        // Inflates the result stub on first use and pushes the pager down; it must run before
        // showResult because boostResultView is created there.
        prepareBoostResultView();
        // Values come from the launch extras: scene type, position id, new-user flag, exited game
        // package, percent and memory.
        GameBoxBoostResultView.BoostResultData data = new GameBoxBoostResultView.BoostResultData();
        data.flags = sceneType;
        data.packageName = posId;
        data.excluded = newUser;
        data.iconPath = exitPlayGamePkg;
        data.percent = boostPercent;
        data.sizeKb = releaseMemory;
        data.installed = isMyGameOpenFromBoost();
        data.type = boostAnimType;
        boostResultView.showResult(data, new GameBoxBoostResultView.BoostCallback() {

            @Override
            public void onResultShown() {
                // From here swipes and back presses can fold the result away, and the boost timer
                // stops.
                boostResultShown = true;
                endBoostTimer(3);
            }

            @Override
            public void onJumpUpClicked() {
                restoreContentLayout();
            }

            @Override
            public void onExitRequested() {
                // exitRequested makes the exit animation skip the content's enter animation and
                // end in restoreContentLayout instead of returnToContent.
                exitRequested = true;
                runBoostExitAnimation();
            }

            @Override
            public void onBoostFinished() {
                if (boostResultView != null) {
                    boostResultView.stopEffects();
                }
                runBoostExitAnimation();
            }

        });
    }

    private void restoreContentLayout() {
        // Needs boostResultLayout, viewPager and gameTitle, and boostResultView when a content
        // fragment exists. The pager drops its pushed margin and leftover fill-after animation,
        // the result hides and the title returns; boostAnimDone and the unlock are set only when a
        // content fragment exists.
        if (contentFragment != null && (boostResultView.resultShown || exitRequested)) {
            contentFragment.skipEnterAnimation();
        }
        boostResultShown = false;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        params.topMargin = 0;
        viewPager.setLayoutParams(params);
        viewPager.clearAnimation();
        boostResultLayout.setVisibility(View.GONE);

        gameTitle.setVisibility(View.VISIBLE);
        gameTitle.clearAnimation();

        if (contentFragment != null) {
            boostAnimDone = true;
            contentFragment.showContent();
            setBoostLocked(false);
        }
    }

    // Lay the complete content view here.
    private void prepareBoostResultView() {
        // The pager moves down by contentTopMargin - TOP_BAR_HEIGHT, for example 1047 - 201 = 846
        // pixels, making room for the result above it.
        if (null != viewPager) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
            params.topMargin = contentTopMargin - TOP_BAR_HEIGHT;
            viewPager.setLayoutParams(params);
        }

        // updateLayout after inflation gives the new result layout its contentTopMargin height.
        if (boostResultView == null) {
            boostResultLayout = ((ViewStub) findViewById(R.id.boost_result_viewstub)).inflate();
            updateLayout();
            boostResultView = (GameBoxBoostResultView) boostResultLayout.findViewById(R.id.boost_result_view_root);
            boostExitTitle = (LinearLayout) boostResultLayout.findViewById(R.id.boost_exit_title);
        }
        boostResultLayout.setVisibility(View.VISIBLE);
        GameUiUtils.setGradientBackground(boostResultLayout, GameUiUtils.gradientColorsD, GameUiUtils.cornerRadiiTop);
        boostExitTitle.setVisibility(View.VISIBLE);
        // The view is reused across boosts, so earlier result state is reset each time.
        boostResultView.reset();
        if (contentFragment != null) {
            contentFragment.prepareForBoostResult();
        }
    }

    public void setBoostLocked(boolean locked) {
        boostLocked = locked;
    }

    public boolean isBoostLocked() {
        return boostLocked;
    }

    /**
     * While the boost result shows, an upward swipe on the window folds it away.
     */
    public boolean shouldRootViewHandleSwipe() {
        return boostResultShown;
    }

    public boolean shouldListViewHandleSwipe() {
        return boostResultShown;
    }

    public void onSwipeUp() {
        if (boostResultShown) {
            runBoostExitAnimation();
        }
    }

    /**
     * The picks result is still sliding in: the content comes back at once.
     */
    public void onSwipeUpWhileBoosting() {
        boostRunning = false;
        restoreContentLayout();
    }

    /**
     * The title's boost has finished.
     */
    public void setBoostFinished(boolean finished) {
        boostAnimDone = finished;
    }

    /**
     * boostResultShown is cleared even when a needed view is missing and nothing animates. The
     * pager slides up by a fraction of its own height equal to its pushed margin; at the slide's
     * start the exit title fades out over 300ms, and the content's enter animation is chosen at
     * that fade's start. At the fade's end the title fades in over 500ms, and at its end the
     * layout is restored or returnToContent runs, followed by endBoostTimer.
     */
    public void runBoostExitAnimation() {
        boostResultShown = false;
        if (gameTitle == null || boostExitTitle == null || viewPager == null) {
            return;
        }

        // content from big to small
        int heightValue = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this, 25.0F);
        // Example at density 3 on 1920 pixels: (1047 - 201) / (1476 - 201 - 150) = 846 / 1125,
        // about 0.752; the int numerator divides as float because the divisor is float.
        float proportion = ((contentTopMargin - TOP_BAR_HEIGHT) / (heightValue * CONTENT_HEIGHT_RATIO - TOP_BAR_HEIGHT - TAB_BAR_HEIGHT));
        TranslateAnimation hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                                            0, Animation.RELATIVE_TO_SELF, -proportion);
        hideAnim.setDuration(400);
        hideAnim.setFillAfter(true);
        hideAnim.setInterpolator(new AccelerateInterpolator());
        viewPager.startAnimation(hideAnim);
        hideAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                if (!boostResultView.resultShown) {
                    boostResultView.fadeOutCircle(false);
                }
                AlphaAnimation hideAlpha = new AlphaAnimation(1.0f, 0.0f);
                hideAlpha.setDuration(300);
                hideAlpha.setFillAfter(true);
                hideAlpha.setInterpolator(new LinearInterpolator());
                boostExitTitle.startAnimation(hideAlpha);
                hideAlpha.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // If the result was fully shown or exit was asked for, the content appears
                        // without its enter animation.
                        if (contentFragment == null) {
                            // No pages were made (the memory-guide rocket): nothing enters.
                        } else if (boostResultView.resultShown || exitRequested) {
                            contentFragment.skipEnterAnimation();
                        } else {
                            contentFragment.playEnterAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        boostExitTitle.setVisibility(View.GONE);
                        boostExitTitle.clearAnimation();

                        AlphaAnimation showAlpha = new AlphaAnimation(0.0f, 1.0f);
                        showAlpha.setDuration(500);
                        showAlpha.setFillAfter(true);
                        showAlpha.setInterpolator(new LinearInterpolator());
                        gameTitle.startAnimation(showAlpha);

                        showAlpha.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                                gameTitle.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // returnToContent is used only when canShowBoostResult holds and
                                // the result was neither fully shown nor asked to exit; otherwise
                                // restoreContentLayout.
                                if (canShowBoostResult() && !boostResultView.resultShown && !exitRequested) {
                                    returnToContent();
                                } else {
                                    restoreContentLayout();
                                }
                                endBoostTimer(3);

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });

    }

    /**
     * True only for an exit-game launch with exit style 2, a content fragment in exit mode 1 and
     * an existing result view.
     */
    public boolean canShowBoostResult() {
        boolean shouldShow = contentFragment != null && isExitGame() && GameUiUtils.getExitGameStyle() == 2
                && contentFragment.getExitGameMode() == 1 && boostResultView != null;
        return shouldShow;
    }

    /**
     * Marks the boost start; endBoostTimer later turns boostTimerStart into a duration.
     */
    private void recordBoostStart() {
        boostTimerRunning = true;
        boostTimerStart = SystemClock.uptimeMillis();

        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * Only the first call after recordBoostStart changes anything; later calls leave the stored
     * duration alone. Example: start at uptime 10000 ms and end at 12500 give 2500.
     */
    public void endBoostTimer(int boostPointCount) {
        if (boostTimerRunning) {
            boostTimerStart = SystemClock.uptimeMillis() - boostTimerStart;
            boostTimerRunning = false;
            BackgroundThread.post(new Runnable() {

                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * Set when the user asks to leave the result; cleared at each showBoostResult.
     */
    public boolean exitRequested;
    /**
     * True while the picks page slides in; onClick ignores tab clicks then.
     */
    public boolean boostRunning;

    /**
     * Like restoreContentLayout, but the unlock waits for the content's animation to end and a
     * report with the main position id is sent. Needs viewPager, boostResultLayout and gameTitle.
     */
    public void returnToContent() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        params.topMargin = 0;
        viewPager.setLayoutParams(params);
        viewPager.clearAnimation();
        boostResultLayout.setVisibility(View.GONE);

        gameTitle.setVisibility(View.VISIBLE);
        gameTitle.clearAnimation();
        if (contentFragment != null) {
            boostAnimDone = true;
            contentFragment.showContent();
            contentFragment.addContentAnimListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setBoostLocked(false);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        GameReporter.report(0, null, "0", 13, 0, 0, GameLaunchUtils.getMainPosId());
    }

    public void onBoostResultFinish() {
        if (boostResultView != null) {
            boostResultView.hideFullScreenCard();
        }
    }

    private boolean guideShown;
    private int pendingPickState, guideReason, guideSubReason;

    public void computeGuideReason(boolean show) {
        boolean blackListAllow = false;
        // With show true, fresh result data is built first. Only openFrom 3 evaluates the guide:
        // the cached pick's policy config, priority check, time window and package check choose
        // between showing the picks page and recording why not in guideReason.
        if (show) {
            prepareBoostResult();
            resumeCpuTime = SystemClock.currentThreadTimeMillis();
        }
        if (openFrom == 3) {
            List<String> configs;
            boolean showSpecial;
            int rank;
            int totalProcesses;
            boolean match;
            boolean inTimeRange;
            if (boostResultData != null && boostResultData.app != null) {
                configs = GameUiUtils.splitToList(boostResultData.app.getPolicyConfig());
                // A five-entry config supplies rank and total from entries 3 and 4; any other size
                // uses 1 and 1. A non-numeric entry throws NumberFormatException out of this
                // method.
                if (5 == configs.size()) {
                    rank = Integer.valueOf(configs.get(3));
                    totalProcesses = Integer.valueOf(configs.get(4));
                } else {
                    rank = totalProcesses = 1;
                }

                match = ExitGameManager.checkPriority(rank, totalProcesses);
                if (match) {
                    // Times compare in seconds, inclusive at both ends. Example: start 100 and end
                    // 200 accept 100 and 200 but not 201.
                    long timeStamp = System.currentTimeMillis() / 1000;
                    inTimeRange = timeStamp >= boostResultData.app.getStartTime()
                            && timeStamp <= boostResultData.app.getEndTime();

                    blackListAllow = ExitGameManager.checkPackage(boostResultData.app.getTargetPackages());

                    // The picks page also needs a user who is not new and a pager not on the game
                    // center tab.
                    if (blackListAllow && inTimeRange && !ExitGameManager.isNewUserByFlag(firstLaunchFlag)
                            && viewPager != null && TAB_GAME_CENTER != viewPager.getCurrentItem()) {
                        showPicksPage();
                        showSpecial = true;
                    } else {
                        showSpecial = false;
                    }
                } else {
                    inTimeRange = false;
                    showSpecial = false;
                }
            } else {
                inTimeRange = false;
                match = false;
                showSpecial = false;
            }

            if (showSpecial) {
                GameReporter.report(101, 13, boostResultData.packageName, "");

                // the guide is shown for post boost layer popup.
                guideShown = true;
            } else {
                // No pick app gives 12 or 15 depending on the stored guide type; failed priority
                // gives 11, a failed package check 13, out of window 14. Missing result data
                // counts as failed priority, giving 11. If all checks passed but the user or tab
                // held the page back, guideReason keeps its earlier value.
                guideSubReason = GameBoxPrefs.getInstance(this).getGuideType();
                if (boostResultData != null && boostResultData.app == null) {
                    if (12 == guideSubReason) {
                        guideReason = 12;
                    } else {
                        guideReason = 15;
                    }
                } else if (!match) {
                    guideReason = 11;
                } else if (!blackListAllow) {
                    guideReason = 13;
                } else if (!inTimeRange) {
                    guideReason = 14;
                }

                // For reason 15, a pick load in progress sets sub reason 22, and a never-recorded
                // first pick tip then overrides it with 23.
                if (15 == guideReason) {
                    if (1 == pendingPickState) {
                        guideSubReason = 22;
                    }
                    long firstPickTip = GameBoxPrefs.getInstance(this).getFirstPickTipTime();
                    if (0 == firstPickTip) {
                        guideSubReason = 23;
                    }
                }
            }
        }
    }

    public void prepareBoostResult() {
        // get next data.
        boostResultData = new GameBoxBoostResultView.BoostResultData();
        // Each call makes new data for the last played package. The first cached pick for it
        // becomes the app, and a fresh pick load starts whose results come back through
        // activityHandler; an empty package leaves app null and loads nothing.
        boostResultData.packageName = GameBoxPrefs.getInstance(this).getLastGamePackage();
        if (!TextUtils.isEmpty(boostResultData.packageName)) {
            if (PicksController.cachedPicks != null && PicksController.cachedPicks.containsKey(boostResultData.packageName)) {
                ArrayList<AdData> appInfoList = PicksController.cachedPicks.get(boostResultData.packageName);
                if (appInfoList.size() > 0) {
                    boostResultData.app = appInfoList.get(0);
                }
            }

            pendingPickState = 1;
            BusinessAdsLoader task = new BusinessAdsLoader(true, 0,
                                     PicksController.getSecondarySize(), boostResultData.packageName, this, true,
                                     activityHandler, 2, 2);
            task.execute(new Void[0]);
        }
    }

    /**
     * Shows the picks page in place of the content.
     */
    private void showPicksPage() {
        // prepare data.
        boostRunning = true;
        // Same start as showBoostResult: lock, inflate the stub once, reset the reused view and
        // prepare the fragment.
        setBoostLocked(true);

        boostResultShown = false;
        if (boostResultView == null) {
            boostResultLayout = ((ViewStub) findViewById(R.id.boost_result_viewstub)).inflate();
            updateLayout();
            boostResultView = (GameBoxBoostResultView) boostResultLayout.findViewById(R.id.boost_result_view_root);
            boostExitTitle = (LinearLayout) boostResultLayout.findViewById(R.id.boost_exit_title);
        }
        GameUiUtils.setGradientBackground(boostResultLayout, GameUiUtils.gradientColorsD, GameUiUtils.cornerRadiiTop);
        // refresh data.
        boostResultView.reset();
        if (contentFragment != null) {
            contentFragment.prepareForBoostResult();
        }

        if (gameTitle == null || boostExitTitle == null || viewPager == null) {
            return;
        }

        // content from large to small.
        int heightValue = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this, 25.0F);
        // The slide adds TAB_BAR_HEIGHT, moving the pager further down than the exit animation
        // moves it up. Example: (1047 - 201 + 150) / 1125 = 996 / 1125, about 0.885 of the pager
        // height.
        float proportion = ((contentTopMargin - TOP_BAR_HEIGHT + TAB_BAR_HEIGHT) / (heightValue * CONTENT_HEIGHT_RATIO - TOP_BAR_HEIGHT - TAB_BAR_HEIGHT));
        final TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                                            0, Animation.RELATIVE_TO_SELF, proportion);
        showAnimation.setDuration(400);
        showAnimation.setFillAfter(true);
        showAnimation.setInterpolator(new AccelerateInterpolator());

        showAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // At the end the slide is replaced by a real top margin, with clearAnimation removing
            // the fill-after offset, and the result becomes foldable.
            @Override
            public void onAnimationEnd(Animation animation) {
                gameTitle.setVisibility(View.INVISIBLE);
                gameTitle.clearAnimation();

                if (null != viewPager) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                    params.topMargin = contentTopMargin - TOP_BAR_HEIGHT;
                    viewPager.setLayoutParams(params);
                    viewPager.clearAnimation();
                }

                boostResultShown = true;
                boostRunning = false;
            }
        });

        // Order: the title fades out over 300ms; then the exit title fades in, the pager starts
        // its slide and the full-screen card shows.
        AlphaAnimation hideAlpha = new AlphaAnimation(1.0f, 0.0f);
        hideAlpha.setDuration(300);
        hideAlpha.setFillAfter(true);
        hideAlpha.setInterpolator(new LinearInterpolator());
        gameTitle.startAnimation(hideAlpha);
        hideAlpha.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boostExitTitle.setVisibility(View.INVISIBLE);

                AlphaAnimation showAlpha = new AlphaAnimation(0.0f, 1.0f);
                showAlpha.setDuration(300);
                showAlpha.setFillAfter(true);
                showAlpha.setInterpolator(new LinearInterpolator());
                boostExitTitle.startAnimation(showAlpha);

                viewPager.startAnimation(showAnimation);
                // Each callback hides the card before restoring or exiting.
                boostResultView.showFullScreenResult(boostResultData, new GameBoxBoostResultView.BoostCallback() {

                    @Override
                    public void onResultShown() {
                    }

                    @Override
                    public void onJumpUpClicked() {
                        boostResultView.hideFullScreenCard();
                        restoreContentLayout();
                    }

                    @Override
                    public void onExitRequested() {
                        boostResultView.hideFullScreenCard();
                        runBoostExitAnimation();
                    }

                    @Override
                    public void onBoostFinished() {
                        boostResultView.hideFullScreenCard();
                        runBoostExitAnimation();
                    }
                });
            }
        });
    }

    // ///////////////////////////////////// inner class ////////////////////////////
    static class ActivityHandler extends Handler {
        /**
         * A weak reference, so a delayed message does not keep a destroyed activity alive;
         * messages are dropped once it is gone or finishing.
         */
        private final WeakReference<GameBoxActivity> activityRef;

        public ActivityHandler(GameBoxActivity activity) {
            activityRef = new WeakReference<GameBoxActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GameBoxActivity activity = activityRef.get();

            if (activity != null && !activity.isFinishing()) {

                switch (msg.what) {
                // The due check runs on the UI thread; only the scan task goes to
                // BackgroundThread.
                case MSG_DELAYED_CHECK: {
                    if (GameScanScheduler.isScanDue()) {
                        BackgroundThread.post(GameScanScheduler.getInstance().getScanTask());
                    }
                }
                    break;

                case MSG_SHOW_BOOST: {
                    activity.showBoostGuideIfNeeded(activity);
                }
                    break;

                default:
                    break;
                }
            }
        }

    }

    // view page adapter
    public class ContentPagerAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter first looks for a fragment it already attached under its own tag
         * and calls getItem only when none is found, so this list serves pages not yet attached.
         */
        ArrayList<Fragment> fragments;

        public ContentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return fragments.get(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

}
