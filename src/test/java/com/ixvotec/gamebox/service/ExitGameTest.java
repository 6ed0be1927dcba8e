/*
 * Tests what happens when a user leaves a game, driven through the service process. startService
 * fakes low memory, a cached background process, usage access, a home app and a known game, then
 * creates PermanentService and takes AppOpenWatcher. bringToFront adds a usage event, wakes the
 * watcher with a screen-on and parks it again with a screen-off. It then drains BackgroundThread,
 * so each step is fully handled before the asserts run. Kills are read from
 * ProcessMemoryShadow.KILLED, and the watcher is stopped after each test.
 */
package com.ixvotec.gamebox.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.ProcessMemoryShadow;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.format.MemoryFormatter;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameBoxWindowTest;
import com.ixvotec.gamebox.ui.game.activedialog.GameProblemActivity;
import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.ui.game.picks.GameCenterTest;
import com.ixvotec.gamebox.ui.game.picks.PicksController;
import com.ixvotec.gamebox.util.GameConfig;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@Config(shadows = ProcessMemoryShadow.class)
public class ExitGameTest extends SdkTestCase {
    private static final String HOME = "com.home";
    private static final String GAME = "com.game.one";
    private AppOpenWatcher watcher;

    @After
    public void stopWatcher() {
        if (watcher != null) {
            // Stops the watcher so its monitor thread does not keep running into the next test.
            watcher.stopAppOpenWatcher();
        }
    }

    /**
     * The service process of a device with 100 MB of 2 GB free, a launcher and a game the box
     * knows, usage access allowed, and PermanentService started, which starts the watcher. A
     * play of more than a second counts (the local config), as the watcher follows the real clock.
     */
    private ServiceController<PermanentService> startService() throws Exception {
        // The local config sets the play threshold to 1000 ms. It is written before initSdk so
        // init can read it.
        write(new File(app.getExternalFilesDir(null), GameConfig.FILE_NAME), "game_time_threshold=1000\n");
        // The ":gamebox" process name puts this test in the service process named in
        // startService's description.
        ShadowApplication.setProcessName(app.getPackageName() + ":gamebox");
        installApp(GAME, "Game One", true);
        installApp(HOME, "Home", false);
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // A home filter with the DEFAULT category makes HOME the default home app, which the
        // exit-to-launcher test moves to.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(HOME, HOME + ".MainActivity"), home);
        initSdk();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 100 MB free of 2048 MB total, under 5% free.
        memory.totalMem = 2048L * 1024 * 1024;
        memory.availMem = 100L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        // One cached background process, com.bg.one with pid 2101. The tests expect it among the
        // killed packages.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo("com.bg.one", 2101, new String[]{"com.bg.one"});
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(background));
        // KILLED is cleared so kills from an earlier test cannot satisfy this test's checks.
        ProcessMemoryShadow.KILLED.clear();
        // Grants the usage-stats app op to this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        GameModelCache.getInstance().add(GameBoxWindowTest.game(GAME, "Game One"));

        // The service is only created here. Tests that need a start command pass one later through
        // the returned controller.
        ServiceController<PermanentService> service = Robolectric.buildService(PermanentService.class).create();
        watcher = AppOpenWatcher.getInstance(app);
        return service;
    }

    /**
     * The app's activity comes to the front ms later. Returns once the watcher and the work it
     * posted have handled it, with the watcher held by a screen-off.
     */
    private void bringToFront(final String pkg, long ms) throws Exception {
        holdWatcher();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ((ShadowUsageStatsManager) org.robolectric.shadow.api.Shadow.extract(usage)).addEvent(
                ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".MainActivity")
                        .setTimeStamp(System.currentTimeMillis() + ms)
                        .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Screen-on releases the watcher parked by holdWatcher, and waitFor polls until it reports
        // pkg as the top package.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(waitFor(() -> pkg.equals(watcher.getCurrentTopPackage())));
        // The watcher is parked again so it does not keep polling while the test asserts.
        holdWatcher();
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when BackgroundThread reaches this task, so work queued ahead
        // of it has run. It fails after ten seconds.
        BackgroundThread.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private void holdWatcher() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(waitFor(() -> {
            // Waiting for the screen to come on, not on anything else.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // Only the thread named appMonitor counts, and only while it is WAITING.
                if ("appMonitor".equals(thread.getKey().getName()) && thread.getKey().getState() == Thread.State.WAITING) {
                    for (StackTraceElement frame : thread.getValue()) {
                        // Object frames such as wait itself are skipped, and the first other frame
                        // decides. A thread waiting anywhere outside AppOpenWatcher does not
                        // count.
                        if (!frame.getClassName().equals(Object.class.getName())) {
                            return frame.getClassName().startsWith(AppOpenWatcher.class.getName());
                        }
                    }
                }
            }
            return false;
        }));
    }

    private Intent nextStarted(Class<? extends Activity> type) {
        // Activity starts of other types are consumed and discarded until one of the wanted type
        // appears. The result is null if the queue runs out.
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private static String number(GameBoxActivity box) throws Exception {
        View number = box.findViewById(R.id.gamebox_exit_rocket_boost_text);
        // The private field number of the boost text view holds the figure it shows. It is read by
        // reflection because the view offers no getter.
        Field field = number.getClass().getDeclaredField("number");
        field.setAccessible(true);
        return (String) field.get(number);
    }

    @Test
    public void leavingAGameStartedFromTheBoxOpensTheBoxWithTheBoostResult() throws Exception {
        ServiceController<PermanentService> service = startService();
        // The boost before the game freed 400 MB of the 2 GB.
        GameBoxPrefs.getInstance(app).setCleanedMemory(400 * 1024);
        // The host app is on top first, so the game is launched from the box.
        bringToFront(app.getPackageName(), 1000);
        GameUiUtils.getInstance().launchGame(app, GameModelCache.getInstance().getGame(GAME));
        Intent launched = null;
        // launchGame records a service start. The last recorded intent is handed to the created
        // service with start id 2.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            launched = intent;
        }
        service.withIntent(launched).startCommand(0, 2);
        // The tracker must count the game as running before it is brought to the front.
        assertTrue(AppStateTracker.getInstance().isRunning(GAME));
        bringToFront(GAME, 1000);
        // Thirty seconds of play on the elapsed clock, which the kill check reads.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        // The game is listed among recent tasks before it leaves the front.
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.id = -1;
        task.baseIntent = new Intent().setComponent(new ComponentName(GAME, GAME + ".MainActivity"));
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(Arrays.asList(task));

        // Control returns to the host app 1500 ms after the game's timestamp, which leaves the
        // play over the one-second threshold.
        bringToFront(app.getPackageName(), 1500);

        Intent started = nextStarted(GameBoxActivity.class);
        assertTrue(started.getBundleExtra("extra_bundle").getBoolean(":show_boost_animation"));
        GameBoxActivity box = Robolectric.buildActivity(GameBoxActivity.class, started).setup().get();
        assertEquals("19", number(box));
        // Both the cached background process and the game itself must end up killed.
        assertTrue(waitFor(() -> ProcessMemoryShadow.KILLED.containsAll(Arrays.asList("com.bg.one", GAME))));
    }

    @Test
    public void leavingAGameForTheLauncherWithMemoryLowShowsTheProblemAndOptimizeBoosts() throws Exception {
        startService();
        // The listener runs on the watcher's thread while the test thread reads the list, so a
        // thread-safe list is used.
        final List<String> tops = new CopyOnWriteArrayList<String>();
        watcher.registerTopTaskListener(new AppOpenWatcher.TopTaskListener() {
            public void onWatchStart() {
            }

            public void onWatchStop() {
            }

            public void onTopPackageChanged(String pkg) {
                tops.add(pkg);
            }

            public void onForegroundChanged(boolean foreground) {
            }
        });
        // Home, then game, then home: the user leaves the game for the launcher rather than the
        // box.
        bringToFront(HOME, 1000);
        bringToFront(GAME, 1000);
        assertTrue(tops.containsAll(Arrays.asList(HOME, GAME)));
        bringToFront(HOME, 1500);

        Intent problem = nextStarted(GameProblemActivity.class);
        Activity dialog = Robolectric.buildActivity(GameProblemActivity.class, problem).setup().get();
        assertTrue(GameBoxWindowTest.texts(dialog.getWindow().getDecorView())
                .contains(app.getString(R.string.gamebox_tag_problem_tips_memory_low)));
        ExitGameProblemModel model = problem.getParcelableExtra(GameExitManager.KEY_PROBLEM_MODEL);
        // With 100 MB of 2 GB free, the problem model is expected at memory-low stage 1.
        assertEquals(1, model.getMemLowStage());

        // Pressing optimize must open the box. Its figure must equal the model's optimize size
        // scaled by 1024 and formatted, and the background process must be killed.
        dialog.findViewById(R.id.optimize_btn).performClick();

        GameBoxActivity box = Robolectric.buildActivity(GameBoxActivity.class, nextStarted(GameBoxActivity.class)).setup().get();
        assertEquals(MemoryFormatter.formatSizeNumber(model.getOptimizeSize() * 1024), number(box));
        assertTrue(waitFor(() -> ProcessMemoryShadow.KILLED.contains("com.bg.one")));
    }

    @Test
    public void theExitCardShowsAtMostTheConfiguredTimes() throws Exception {
        startServer();
        // The server answers position 15000 with two ads.
        serve("ads/15000.json", GameCenterTest.TWO_ADS);
        initSdk();
        // With the cloud switch set to 1||1, the exit card may show only once.
        setCloudValues("switch", "game_box_single_user_app_push_x_day_show_y_time", "1||1");
        // Opening the box fetches the main position's ads ahead, for the exit card.
        GameBoxAgent.openGameBox(app, 3);
        Robolectric.buildActivity(GameBoxActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Waits until the picks cache holds position 15000, so the exit card has ads to show.
        assertTrue(waitFor(() -> PicksController.cachedPicks.containsKey("15000")));
        // The extras mark an exit from a game with the boost animation and position 15000, as the
        // exit flow would send them.
        Bundle extras = new Bundle();
        extras.putBoolean("game_box_exit_game", true);
        extras.putBoolean(":show_boost_animation", true);
        extras.putString(GameExitManager.KEY_POSID, "15000");
        Intent intent = new Intent(app, GameBoxActivity.class).putExtra("extra_bundle", extras);

        final GameBoxActivity first = Robolectric.buildActivity(GameBoxActivity.class, intent).setup().get();
        final View card = first.findViewById(R.id.gamebox_exit_rocket_normal_card);
        // The first box shows the card, and the shown count becomes 1.
        assertTrue(waitFor(() -> card.getVisibility() == View.VISIBLE));
        assertEquals(1, GameBoxPrefs.getInstance(app).getPushAppCardCount());

        GameBoxActivity second = Robolectric.buildActivity(GameBoxActivity.class, intent).setup().get();
        // There is no event that signals the card staying hidden, so the test waits five real
        // seconds and ignores waitFor's result.
        final long settled = System.currentTimeMillis() + 5000;
        waitFor(() -> System.currentTimeMillis() > settled);
        // The count stays at 1 and the second box does not show the card.
        assertEquals(1, GameBoxPrefs.getInstance(app).getPushAppCardCount());
        assertTrue(second.findViewById(R.id.gamebox_exit_rocket_normal_card).getVisibility() != View.VISIBLE);
    }
}
