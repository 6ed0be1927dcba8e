/*
 * Robolectric tests of memory boosting through the optimizer, the floating ball over a host
 * activity, the recommend-boost page and the box's memory ball. runProcesses stubs the
 * ActivityManager with fixed memory figures and three running processes: two cached and one
 * perceptible. It also empties ProcessMemoryShadow.KILLED so the kills the shadow records can be
 * checked afterwards. The work runs asynchronously, so every outcome is polled with waitFor
 * instead of being read at once. Each test expects only the two cached processes to be killed.
 */
package com.ixvotec.gamebox.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvotec.gamebox.ProcessMemoryShadow;
import com.ixvotec.gamebox.SdkTestCase;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.ui.game.extra.FloatWindowManager;
import com.ixvotec.gamebox.util.ApkInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@Config(shadows = ProcessMemoryShadow.class)
public class BoostTest extends SdkTestCase {

    /**
     * A 2 GB device with a quarter of its memory free.
     */
    private ActivityManager setMemory() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Sizes are in bytes; the long literal keeps 2048 * 1024 * 1024, which is 2^31, from
        // overflowing int.
        memory.totalMem = 2048L * 1024 * 1024;
        memory.availMem = 512L * 1024 * 1024;
        shadowOf(am).setMemoryInfo(memory);
        return am;
    }

    private void runProcesses() {
        // KILLED is static and outlives a test, so it is emptied first; otherwise earlier kills
        // could satisfy killedBoth.
        ProcessMemoryShadow.KILLED.clear();
        ActivityManager am = setMemory();
        // Two cached processes and one perceptible one: the exact-set assertion later proves the
        // perceptible player is left alone.
        shadowOf(am).setProcesses(Arrays.asList(process("com.bg.one", 2101, RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.bg.two", 2102, RunningAppProcessInfo.IMPORTANCE_CACHED),
                process("com.music.player", 2103, RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE)));
    }

    /**
     * Both background processes were killed (a clean may run more than once).
     */
    private static boolean killedBoth() {
        return ProcessMemoryShadow.KILLED.containsAll(Arrays.asList("com.bg.one", "com.bg.two"));
    }

    private static RunningAppProcessInfo process(String name, int pid, int importance) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, new String[]{name});
        // Each process gets a distinct uid from its pid, e.g. pid 2101 gives uid 12101.
        info.uid = 10000 + pid;
        info.importance = importance;
        return info;
    }

    /**
     * The down point is fixed at (100, 100), so the drag moves the ball by (toX - 100, toY - 100),
     * with each event 20 ms apart.
     */
    private static void drag(View ball, int toX, int toY) {
        long now = SystemClock.uptimeMillis();
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, toX, toY, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void anOptimisationKillsTheKillableProcessesAndSetsTheBoostPercent() throws Exception {
        initSdk();
        runProcesses();
        // Holds the result delivered on another thread so the polling lambda can read it; the
        // other callbacks are ignored.
        final AtomicReference<GameMemoryOptimizer.OptimizeResult> result = new AtomicReference<GameMemoryOptimizer.OptimizeResult>();
        GameMemoryOptimizer.getInstance().requestOptimize(90, new GameMemoryOptimizer.OptimizeResultCallback() {
            public void onStart() {
            }

            public void onResult(GameMemoryOptimizer.OptimizeResult r) {
                result.set(r);
            }

            public void onDone(String message) {
            }

            public void onMessage(String message) {
            }
        });

        // The result and the kills are observed separately, so the test waits for both.
        assertTrue(waitFor(() -> result.get() != null && killedBoth()));
        // Comparing sets ignores order and any repeat entry from a clean that ran twice, and shows
        // the perceptible process was not killed.
        assertEquals(new HashSet<String>(Arrays.asList("com.bg.one", "com.bg.two")),
                new HashSet<String>(ProcessMemoryShadow.KILLED));
        // memoryKb is in KB, so this requires at least 40 MB freed.
        assertTrue(result.get().memoryKb >= 40 * 1024);
        // Shifting bytes right by 10 gives KB. If this is the stubbed 2 GB, that is 2,097,152 KB.
        long totalKb = MemoryInfo.getTotalMemory() >> 10;
        // The percent is truncated integer math on a long product, e.g. 40,960 KB * 100 /
        // 2,097,152 KB = 1.95, stored as 1.
        assertEquals((int) (result.get().memoryKb * 100L / totalKb), ApkInfoManager.getInstance().getBoostPercent());
        assertEquals(ApkInfoManager.getInstance().getBoostPercent(), GameBoxAgent.getBoostPercent());
    }

    @Test
    public void theFloatBallShowsOverTheHostAndATapCleansAndMarksItClicked() throws Exception {
        initSdk();
        runProcesses();
        // The host's content is a FrameLayout with a generated id, which is passed to
        // showFloatBall next to android.R.id.content.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout round = new FrameLayout(host);
        round.setId(View.generateViewId());
        host.setContentView(round);

        GameBoxAgent.showFloatBall(host, android.R.id.content, round.getId());
        // Moves past the second the ball waits before it shows.
        SystemClock.sleep(1100);
        assertTrue(waitFor(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing()));
        View ball = shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(com.ixvotec.activesdk.R.id.float_tips_handler);
        // The ball's text ends with "%", the boost percent.
        assertTrue(((TextView) ball).getText().toString().endsWith("%"));
        assertFalse(GameBoxAgent.getUserClickFloatBallStatus(app));

        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap; it must set the click
        // status and start a clean.
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));

        assertTrue(GameBoxAgent.getUserClickFloatBallStatus(app));
        assertTrue(waitFor(() -> killedBoth()));

        // A drag onto the top-left corner counts as a tap; a later drag to the left half snaps
        // the ball to that edge.
        ActivityStyleHelper style = ActivityStyleHelper.getInstance(app);
        // Moving by minus the saved position brings the ball to the corner.
        drag(ball, 100 - style.getFloatX(), 100 - style.getFloatY());
        // From the corner, a move of (+50, +200) keeps the ball in the left half, so X snaps to 0
        // while Y keeps the 300 - 100 = 200 moved.
        drag(ball, 150, 300);
        assertEquals(0, style.getFloatX());
        assertEquals(200, style.getFloatY());
        GameBoxAgent.hideFloatBall();
        // Hiding leaves the popup in place and only makes its content invisible.
        assertEquals(View.INVISIBLE, shadowOf(app).getLatestPopupWindow().getContentView().getVisibility());
        GameBoxAgent.destroyFloatBall();

        // Destroyed within the second before it shows: the ball never comes up.
        GameBoxAgent.showFloatBall(host, android.R.id.content, round.getId());
        GameBoxAgent.destroyFloatBall();
        // Runs the delayed show; the popup staying hidden proves the destroy cancelled it.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        // The clean the drag started ends after the ball is gone, and shows nothing.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRecommendBoostPageOpensForAGameUnlessTheSdkIsSwitchedOff() throws Exception {
        installApp("com.game.one", "Game One", true);
        initSdk();
        setMemory();
        setCloudValues("switch", "game_recommendboost_close_switch", "false");

        GameBoxAgent.showRecommendDialogByGameStyle(app, "com.game.one");
        final AtomicReference<Intent> next = new AtomicReference<Intent>();
        // getNextStartedActivity consumes the intent, so it is kept once seen; a later poll would
        // return null.
        assertTrue(waitFor(() -> {
            if (next.get() == null) {
                next.set(shadowOf(app).getNextStartedActivity());
            }
            return next.get() != null;
        }));
        Intent started = next.get();
        assertEquals(RecommendBoostActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(RecommendBoostActivity.class, started).setup().get();
        assertTrue(((TextView) page.findViewById(com.ixvotec.activesdk.R.id.content)).getText().toString().contains("Game One"));

        // The same cloud values plus game_sdk_close_switch set to true must stop the page from
        // opening.
        setCloudValues("switch", "game_recommendboost_close_switch", "false", "game_sdk_close_switch", "true");
        GameBoxAgent.showRecommendDialogByGameStyle(app, "com.game.one");
        // Gives the request time to act before checking that nothing started.
        SystemClock.sleep(300);
        waitFor(() -> true);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTapOnTheBoxsMemoryBallOptimisesAndTheSubtitleShowsTheMemoryFreed() throws Exception {
        initSdk();
        runProcesses();
        GameBoxAgent.openGameBox(app, 3);
        GameBoxActivity box = Robolectric.buildActivity(GameBoxActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        View ball = box.findViewById(com.ixvotec.activesdk.R.id.gamebox_water_polo_view);
        final TextView subtitle = (TextView) box.findViewById(com.ixvotec.activesdk.R.id.gamebox_subtitle);

        // A second tap while the first clean may still run must still end with both kills and the
        // freed-memory subtitle.
        ball.performClick();
        ball.performClick();

        assertTrue(waitFor(() -> killedBoth() && subtitle.getText().toString().contains("MB freed")));
    }
}
