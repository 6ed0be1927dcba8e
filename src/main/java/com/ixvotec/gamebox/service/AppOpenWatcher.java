/*
 * Watches which app is in the foreground by polling once a second on its own thread and turns each
 * change into callbacks. startAppOpenWatcher starts that thread and a screen receiver; the loop
 * reads the top task, through getRunningTasks below API 21 and TopActivityUtils from 21, and
 * passes it to onTopActivity. onTopActivity notifies the switch listener, the top-task listener
 * and every registered AppOpenCallback, then records the new app in currentApp. While the screen
 * is off the loop blocks on screenLock until a screen-on broadcast or stopAppOpenWatcher wakes it.
 * init registers the callback that, on a background handler, handles leaving a game (exit
 * tracking, a delayed killBackgroundProcesses) and entering one (boost toasts, onEnterGame).
 */
package com.ixvotec.gamebox.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.model.AppInfo;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.PackageWhitelist;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.base.util.system.ProcessUtils;
import com.ixvotec.gamebox.base.util.system.TopActivityUtils;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.util.ApkInfoManager;

import java.util.ArrayList;
import java.util.List;

public class AppOpenWatcher {


    /**
     * Set by start and cleared by stop; the poll loop runs only while it is true, and
     * onTopActivity fires nothing while it is false.
     */
    private boolean watching = false;
    /**
     * Snapshot of the task from the previous change, passed as the second argument to
     * onTaskChanged.
     */
    private RunningTaskModel lastTask = null;
    /**
     * App treated as the current foreground one; null until the first change fires and right after
     * the watcher is started.
     */
    private AppInfo currentApp = null;
    private ActivityManager activityManager;
    private PackageWhitelist taskMonitor;
    private AppSwitchListener switchListener;
    private final Context context;
    private final ArrayList<AppOpenCallback> callbacks = new ArrayList<AppOpenCallback>();
    /**
     * Written by screenReceiver and read by the poll loop to decide whether to block on
     * screenLock.
     */
    private boolean screenOff = false;
    private final Object screenLock = new Object();
    /**
     * volatile so a thread left over from an earlier start sees that a newer thread replaced it
     * and leaves its loop.
     */
    private volatile Thread monitorThread = null;
    private final Object callbackLock = new Object();
    /**
     * Start of the event window given to TopActivityUtils.getTopActivity; moved forward after each
     * query.
     */
    private long lastCheckTime = 0;
    private String lastPackage = null;
    private String lastClass = null;

    /**
     * Cached result of canGetTopActivity, checked again only every 60 polls.
     */
    private boolean inForeground = false;
    private int tickCount = 0;

    private String lastTopClass = null;
    private String currentTopPackage = null;

    public TopTaskListener topTaskListener;

    private static AppOpenWatcher instance;


    private AppOpenWatcher(Context context) {
        this.context = context;
    }

    /**
     * 单例获取实例，只能在服务进程中获取
     * @param context
     * @return
     */
    public static AppOpenWatcher getInstance(Context context) {
        //只能在服务进程中获取
        if (!ProcessUtils.isServiceProcess()) {
            throw new SecurityException(" ONLY available in Service Process");
        }

        // Only the application context is kept, so the singleton never holds an Activity.
        if (instance == null)
            instance = new AppOpenWatcher(context.getApplicationContext());

        return instance;
    }

    /**
     * Fires when there is no current app or the package differs. For the same package it fires
     * again if a task reports numRunning 0, or, when there is no task (API 21 and up), if the
     * class differs from the last poll. Example: same package and same class with a null task, no
     * event; same package with a new class, an event. An empty package is always ignored.
     */
    protected void onTopActivity(String pkgName, String clsName, ActivityManager.RunningTaskInfo appTask) {

        if (!TextUtils.isEmpty(pkgName)) {
            if (currentApp == null || (!currentApp.getPackageName().equals(pkgName))
                    || (!(appTask != null && appTask.numRunning > 0) && !(appTask == null && lastClass != null && lastClass.equals(clsName)))) {
                if (!watching) {
                    return;
                }
                if (switchListener != null) {
                    // Empty string when no app was recorded yet.
                    String last = "";
                    if (currentApp != null) {
                        last = currentApp.getPackageName();
                    }
                    switchListener.onAppSwitch(last, pkgName);
                }
                if (topTaskListener != null) {
                    topTaskListener.onTopPackageChanged(pkgName);
                }
                // One timestamp is shared by every callback and stored as the new app's open time.
                long time = System.currentTimeMillis();

                // The list is iterated under callbackLock, so a callback must not register or
                // unregister from inside these calls, or the iteration would fail.
                synchronized (callbackLock) {
                    for (AppOpenCallback callback : callbacks) {
                        if (callback != null) {
                            callback.onAppOpened(pkgName, time, clsName);
                            if (currentApp != null) {
                                // Defaults to 1 when there is no task (API 21 and up), so the init
                                // callback does not treat the switch as a reset.
                                int running = 1;
                                if (appTask != null) running = appTask.numRunning;
                                callback.onAppSwitched(pkgName, running, currentApp.getPackageName());
                            }
                            // onTaskChanged fires only on the getRunningTasks path, the only one
                            // that yields a task.
                            if (appTask != null)
                                callback.onTaskChanged(RunningTaskModel.from(appTask), lastTask);
                        }
                    }
                }

                if (currentApp != null) {
                    currentApp.clearInfo();
                    currentApp = null;
                }
                // watching is checked again because stop may have run while the callbacks were
                // executing.
                if (watching) {
                    currentApp = new AppInfo();
                    currentApp.setPackageName(pkgName);
                    currentApp.setLastOpenTime(time);
                    if (appTask != null)
                        lastTask = RunningTaskModel.from(appTask);
                }

            }

        }

    }

    Runnable monitorRunnable = new Runnable() {
        @Override
        @SuppressWarnings("deprecation")
        public void run() {
            // The first window starts one second back, so a switch made just before the thread
            // started is still found.
            lastCheckTime = System.currentTimeMillis() - 1000;
            inForeground = TopActivityUtils.canGetTopActivity(context);
            // A thread that a later start replaced ends, even if watching is true again.
            while (watching && monitorThread == Thread.currentThread()) {
                List<ActivityManager.RunningTaskInfo> tasks = null;

                if (screenOff) {
                    try {
                        synchronized (screenLock) {
                            // Checked again under the lock, so a screen-on just before the wait
                            // is not missed.
                            if (screenOff) {
                                screenLock.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        // The interrupt sent by stopAppOpenWatcher lands here; the loop then
                        // checks watching again and exits.
                        e.printStackTrace();
                    }
                }
                String pkg = null;
                ActivityManager.RunningTaskInfo task = null;
                if (!screenOff) {

                    // With the one-second sleep this rechecks about once a minute. Losing read
                    // access while inForeground was true reports onForegroundChanged(true);
                    // gaining it while false reports false.
                    if (tickCount == 60) {
                        tickCount = 0;
                        boolean canReadTop = TopActivityUtils.canGetTopActivity(context);
                        if (topTaskListener != null) {
                            if (!canReadTop && inForeground) {
                                topTaskListener.onForegroundChanged(true);
                            } else if (canReadTop && !inForeground) {
                                topTaskListener.onForegroundChanged(false);
                            }
                        }
                        inForeground = canReadTop;
                    }
                    tickCount++;
                    String cls = null;
                    try {
                        // Below API 21 the top task comes from getRunningTasks(1). From 21 it
                        // comes from TopActivityUtils, and only while the top activity is
                        // readable. Otherwise pkg stays null and onTopActivity ignores the poll.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            tasks = activityManager.getRunningTasks(1);
                        } else {
                            if (inForeground) {
                                long current = System.currentTimeMillis();
                                ComponentName cn = TopActivityUtils.getTopActivity(context, lastCheckTime, current);
                                if (cn != null) {
                                    pkg = cn.getPackageName();
                                    cls = cn.getClassName();

                                } else {
                                    // No event in the window, so the last values are reused. With
                                    // the same class, onTopActivity does not fire.
                                    pkg = lastPackage;
                                    cls = lastClass;
                                }
                                // The window moves only when a query was made, so events are never
                                // skipped between queries.
                                lastCheckTime = current;
                            }
                        }
                    } catch (SecurityException ex) {
                        // 查询失败时保留已取得的包名，类名置空
                        cls = null;
                        tasks = null;
                    } catch (NullPointerException ne) {
                        cls = null;
                        tasks = null;
                    } catch (NoSuchFieldError er) {
                        cls = null;
                        tasks = null;
                    }

                    // Only the pre-21 path fills tasks; the first entry is the top task.
                    if (tasks != null && tasks.size() > 0) {
                        task = tasks.get(0);

                        if (task != null) {
                            ComponentName name = task.topActivity;

                            if (name != null) {
                                pkg = name.getPackageName();
                                cls = name.getClassName();
                            }
                        }
                    }

                    onTopActivity(pkg, cls, task);
                    // Stored after onTopActivity, so it compares against the previous poll.
                    lastPackage = pkg;
                    lastClass = cls;
                }
                // SystemClock.sleep is not ended by interrupt, so stop can only cut short the
                // screen-off wait, not this pause.
                SystemClock.sleep(1000);
            }
        }
    };


    public void startAppOpenWatcher() {
        // A second start while watching does nothing, so only one receiver and one live thread
        // exist.
        if (watching) return;
        watching = true;

        if(topTaskListener != null) {
        	topTaskListener.onWatchStart();
        }

        if (activityManager == null) {
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        if (taskMonitor == null) {
            taskMonitor = new PackageWhitelist(context);
        }
        // A new thread is made on each start; a thread from an earlier run leaves its loop because
        // monitorThread no longer points to it.
        monitorThread = new Thread(monitorRunnable);
        monitorThread.setName("appMonitor");
        monitorThread.start();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on each start and unregistered in stop; the watching guards keep these calls
        // paired.
        context.registerReceiver(screenReceiver, filter);
    }


    public void registerAppSwitcherListener(AppSwitchListener listener) {
        // Holds a single listener; a later call replaces the earlier one.
        this.switchListener = listener;
    }

    public void registerCallBack(AppOpenCallback cb) {
        if (cb != null)
            synchronized (callbackLock) {
                callbacks.add(cb);
            }
    }

    public void unregisterCallBack(AppOpenCallback cb) {
        if (cb != null) {
            synchronized (callbackLock) {
                callbacks.remove(cb);
            }
        }
    }

    public void stopAppOpenWatcher() {
        if (!watching) return;
        watching = false;
        synchronized (screenLock) {
            // Wakes a thread blocked in the screen-off wait so it sees watching is false.
            screenLock.notify();
        }
        if (monitorThread != null) {
            try {
                SystemClock.sleep(100);
                monitorThread.interrupt();
            } catch (Exception ignored) {
            }
        }
        // Matches the registration in startAppOpenWatcher.
        context.unregisterReceiver(screenReceiver);

        if(topTaskListener != null) {
        	topTaskListener.onWatchStop();
        }
    }

    public String getCurrentTopPackage() {
        // Set by the callback that init registers; null until the first change fires.
        return currentTopPackage;
    }

    /**
     * 注册位于前台的包名变化监听
     * @param topTaskListener
     */
    public void registerTopTaskListener(TopTaskListener topTaskListener) {
        this.topTaskListener = topTaskListener;
        // A listener registered late catches up: if an app is already recorded it gets
        // onWatchStart and the current package at once.
        AppInfo info = currentApp;
        if(this.topTaskListener != null && info != null) {
            this.topTaskListener.onWatchStart();
            this.topTaskListener.onTopPackageChanged(info.getPackageName());
        }
    }

    /**
     * 取消监听
     */
    public void unregisterTopTaskListener() {
        if(topTaskListener != null) {
            topTaskListener = null;
        }
    }

    public interface TopTaskListener {
        void onWatchStart();
        void onWatchStop();
        void onTopPackageChanged(String pkg);
        void onForegroundChanged(boolean foreground);
    }

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    // Cleared before notify, so the woken thread finds screenOff false and does
                    // not wait again.
                    screenOff = false;
                    synchronized (screenLock) {
                        screenLock.notify();
                    }
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    screenOff = true;
                }
            }
        }
    };

    /**
     * lastNotifiedPackage stops the same previous package from being handled twice in a row;
     * pendingKillPackage is the package killRunnable will stop.
     */
    private String lastNotifiedPackage = "";
    private String pendingKillPackage = "";
    private ActivityManager cachedActivityManager = null;
    private PackageWhitelist cachedTaskMonitor = null;

    private synchronized ActivityManager getAM() {
        if (cachedActivityManager == null)
            cachedActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return cachedActivityManager;
    }

    /**
     * Reads pendingKillPackage when it runs, so it acts on the value set last.
     */
    Runnable killRunnable = new Runnable() {
        @Override
        public void run() {
            getAM().killBackgroundProcesses(pendingKillPackage);
        }
    };

    /*
     * 初始化部分监听器
     */
    public void init() {

        registerCallBack(new AppOpenCallback() {
            @Override
            public void onAppOpened(String pkgName, long time, String className) {

                Context c = context;

                // Only packages the cache knows as games are saved as the last game; any exception
                // while saving is ignored.
                if (GameModelCache.getInstance().isGame(pkgName)) {
                    try {
                        GameBoxPrefs.getInstance(c).setLastGameName(PackageUtils.getAppName(c, pkgName));
                        GameBoxPrefs.getInstance(c).setLastGamePackage(pkgName);
                    } catch (Exception e) {
                    }
                }

                lastTopClass = className;
                currentTopPackage = pkgName;

            }

            @Override
            public void onTaskChanged(RunningTaskModel task, RunningTaskModel last) {

            }

            @Override
            public void onAppSwitched(final String pkg, final int numRunning, final String lastPackage) {

                // Both packages are needed; the exit and entry paths below compare them.
                if (TextUtils.isEmpty(lastPackage) || TextUtils.isEmpty(pkg))
                    return;
                // Repeated class changes inside one app post only once. Example: X to G stores X;
                // a class change in G posts with last G and stores G; the next class change in G
                // has last G again and stops here.
                if (lastPackage.equals(lastNotifiedPackage))
                    return;
                lastNotifiedPackage = lastPackage;

                // The heavy work runs on the BackgroundThread handler, not on the poll thread.
                Handler handler = BackgroundThread.getHandler();

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        String packageNow = pkg;
                        String packageLast = lastPackage;
                        boolean reset = false;
                        // A count of 0 or less is a reset: the current package itself is treated
                        // as the one leaving.
                        if (numRunning <= 0) {
                            reset = true;
                            packageLast = pkg;
                        }

                        if (reset && lastNotifiedPackage.equals(packageLast))
                            return;

                        GameModel frontGame = GameModelCache.getInstance().getGame(packageNow);
                        String hostPackage = GameBoxManager.getAppContext().getPackageName();

                        // Exit path: a reset, or the new foreground app is not a cached game, is
                        // this host's own package, or is not supported. Otherwise frontGame is
                        // non-null and a supported game is coming to the front.
                        if (reset || frontGame == null
                                || TextUtils.equals(hostPackage, frontGame.getPackageName())
                                || !ApkInfoManager.isSupportedGame(frontGame)) {
                            // A start time above 0 means AppStateTracker saw this game start; its
                            // state is cleared either way.
                            long openTime = AppStateTracker.getInstance().getStartTime(packageLast);
                            AppStateTracker.getInstance().clearState(packageLast);
                            if (openTime > 0) {
                                GameBoxPrefs.getInstance(context).setLastExitGameTime(System.currentTimeMillis());
                                GameModel exitedGame = GameModelCache.getInstance().getGame(packageLast);
                                if (exitedGame != null) {
                                    ActivityManager am = getAM();
                                    // Looks at up to five recent tasks for the package just left.
                                    List<ActivityManager.RecentTaskInfo> tasks = am.getRecentTasks(5, 0);
                                    if (tasks != null) {
                                        for (ActivityManager.RecentTaskInfo task : tasks) {
                                            ComponentName component = task.baseIntent.getComponent();
                                            if (component != null) {
                                                String taskPackage = component.getPackageName();
                                                // In RecentTaskInfo an id of -1 marks a task that is
                                                // not running, so a match means the game's task has
                                                // stopped.
                                                if (!TextUtils.isEmpty(taskPackage) && packageLast.equals(taskPackage) && task.id == -1) {
                                                    pendingKillPackage = packageLast;
                                                    // Example: 4000 ms since openTime breaks out with no
                                                    // kill and no exit call; 15000 ms schedules the kill
                                                    // 2000 ms later and may call onExitGame.
                                                    if (SystemClock.elapsedRealtime() - openTime < 10 * 1000) {
                                                        break;
                                                    } else {
                                                        handler.postDelayed(killRunnable, 2000);
                                                    }
                                                    if (exitedGame != null) {
                                                        // onExitGame runs only when the new foreground app
                                                        // is this app itself.
                                                        if (pkg.equals(context.getPackageName())) {
                                                            GameExitManager.getInstance(context).onExitGame(exitedGame, packageNow, lastTopClass);
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }

                            } else {
                                Context c = context;
                                boolean hasFirstStart = GameBoxPrefs.getInstance(c).hasFirstStart();
                                // With no tracked start, exit handling needs the first-start flag,
                                // a cached supported game, and a package other than the host's.
                                if (hasFirstStart) {
                                    GameModel exitedGame = GameModelCache.getInstance().getGame(packageLast);
                                    if (cachedTaskMonitor == null)
                                        cachedTaskMonitor = new PackageWhitelist(c);
                                    if (exitedGame != null && ApkInfoManager.isSupportedGame(exitedGame) &&
                                            !hostPackage.equalsIgnoreCase(exitedGame.getPackageName())) {
                                        GameExitManager.getInstance(context).onExitGame(exitedGame, packageNow, lastTopClass);

                                        // Reports event code 2 here; first entry below reports
                                        // code 1.
                                        GameReporter.reportGameEvent(exitedGame.getPackageName(), 2);
                                    }
                                }
                            }
                        } else {
                            // Coming back to the game before the 2000 ms delay runs cancels the
                            // pending kill.
                            if (pkg.equals(pendingKillPackage)) {
                                handler.removeCallbacks(killRunnable);
                            }

                            // A start time above 0 marks a return to a game the tracker already
                            // knows; 0 or less is a first entry.
                            long openTime = AppStateTracker.getInstance().getStartTime(pkg);
                            if(openTime > 0) {
                                // When the tracker says it is still running, the current boost
                                // percent is shown after one second with true.
                                if (AppStateTracker.getInstance().isRunning(pkg)) {
                                    // 显示当前加速比例
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            GameUiUtils.getInstance().showBoostToast(context,
                                                    ApkInfoManager.getInstance().getBoostPercent() + "%", true);
                                        }
                                    }, 1000);
                                } else {


                                    if (frontGame.isBoosted()) {
                                        int delay = 1000;
                                        // Example: an app size of 30000 gives a 1500 ms delay;
                                        // 10000 keeps 1000 ms.
                                        if (frontGame.getAppSize() >= 20480) {
                                            delay = 1500;
                                        }
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean isLargeMemoryGame = ApkInfoManager.isLargeMemoryGame(frontGame);
                                                // 显示上次加速比例
                                                GameUiUtils.getInstance().showBoostToast(context,
                                                        ApkInfoManager.getInstance().getBoostPercent() + "%",
                                                        isLargeMemoryGame);
                                            }
                                        }, delay);
                                    }

                                }
                                // false marks a return to a known game; the first-entry branch
                                // passes true.
                                GameExitManager.getInstance(context).onEnterGame(false, frontGame);
                            }else {
                                GameReporter.reportGameEvent(frontGame.getPackageName(), 1);
                                GameExitManager.getInstance(context).onEnterGame(true, frontGame);
                            }
                        }


                    }
                });

            }
        });

        // Does nothing, but fills the single switch-listener slot and replaces any listener
        // registered before.
        registerAppSwitcherListener(new AppSwitchListener() {
            @Override
            public void onAppSwitch(String lastPkg, String currentPkg) {

            }
        });
    }

}
