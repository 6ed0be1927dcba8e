/*
 * Measures how long the app and its launcher screen take to start, then reports the durations.
 * markStart stores an uptime timestamp under a key, and markEnd replaces it with the elapsed
 * milliseconds. reportTimings hands the map to the background thread, fills missing keys with 0,
 * logs when DEBUG is on and sends the values through ReportHelper. The timings map is instance
 * state reached through the singleton, while the static test timers are a separate debug-only
 * stopwatch keyed by name.
 */
package com.ixvotec.gamebox.ui.game;

import android.os.SystemClock;
import android.util.Log;

import com.ixvotec.gamebox.base.BackgroundThread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 盒子加载时间监测单位类，研究耗时方法时，使用
 */
public class LoadTimeTracker {

    public static final String KEY_LOAD_TIME = "gamebox_load_time";
    public static final String KEY_LOAD_TIME_LP = "gamebox_load_time_lp";
    public static final String KEY_TEST_TIME = "tag_test_time";

    public static final String KEY_APPLICATION = "application";
    public static final String KEY_APPLICATION_START = "application_start";
    public static final String KEY_CREATE = "create";
    public static final String KEY_START = "start";
    public static final String KEY_RESUME = "resume";
    public static final String KEY_WINDOW_FOCUS = "windowfocuschanged";
    public static final String KEY_LAYOUT = "layout";
    public static final String KEY_SHOW = "show";
    public static final String KEY_ACTIVITY = "activity";
    public static final String KEY_ALL = "all";
    public static final String KEY_LOAD = "load";

    public static boolean DEBUG = false;
    private static LoadTimeTracker instance = null;
    /**
     * Entries are never removed, so a second startTestTimer with the same key is ignored and every
     * endTestTimer measures from the first start.
     */
    private static HashMap<String, Long> testTimes = new HashMap<>();
    // Marked on the main thread; a report reads the map it took on the background thread.
    private Map<String, Long> timings = new ConcurrentHashMap<>();
    private boolean coldStart;
    /**
     * 0 for a cold start and 1 otherwise; set by setColdStart and passed to the report.
     */
    private byte launchType;

    /**
     * Stored as a short, so setAppCount truncates: 40000 becomes -25536.
     */
    public short appCount = 0;

    public static synchronized LoadTimeTracker getInstance() {
        if (instance == null) {
            instance = new LoadTimeTracker();
            // DEBUG is forced off when the singleton is first created, so setting it true only
            // takes effect after getInstance has run once.
            DEBUG = false;
        }
        return instance;
    }

    public void setColdStart(boolean value) {
        this.coldStart = value;
        if (coldStart) {
            launchType = 0;
        } else {
            launchType = 1;
        }
    }

    public void setAppCount(int count) {
        this.appCount = (short) count;
    }

    /**
     * Runs on the background thread. Listed keys that are missing are filled with 0 so each
     * intValue() call has a value. The timings are taken when the report is posted, so each start
     * is reported once.
     */
    public void reportTimings() {
        // The report takes these timings; the next start marks its own in a fresh map.
        final Map<String, Long> timings = this.timings;
        this.timings = new ConcurrentHashMap<>();
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                String[] keys = {KEY_APPLICATION, KEY_CREATE, KEY_START, KEY_RESUME,
                        KEY_WINDOW_FOCUS, KEY_LAYOUT, KEY_SHOW, KEY_ACTIVITY, KEY_ALL};
                initKeys(timings, keys);

                if (DEBUG) {
                    if (coldStart) {
                        Log.i(KEY_LOAD_TIME, "冷启动");
                        Log.i(KEY_LOAD_TIME, "Application耗时===== " + timings.get(KEY_APPLICATION) + "ms");
                    } else {
                        Log.i(KEY_LOAD_TIME, "热启动");
                    }
                    Log.i(KEY_LOAD_TIME, "应用个数===== " + appCount + "个");
                    Log.i(KEY_LOAD_TIME, "onCreate耗时===== " + timings.get(KEY_CREATE) + "ms");
                    Log.i(KEY_LOAD_TIME, "onStart耗时===== " + timings.get(KEY_START) + "ms");
                    Log.i(KEY_LOAD_TIME, "onResume耗时===== " + timings.get(KEY_RESUME) + "ms");
                    Log.i(KEY_LOAD_TIME, "onWindowFocusChanged耗时===== " + timings.get(KEY_WINDOW_FOCUS) + "ms");
                    Log.i(KEY_LOAD_TIME, "onWindowFocusChanged到最后一个游戏图标显示出来的时长===== " + timings.get(KEY_LAYOUT) + "ms");
                    Log.i(KEY_LOAD_TIME, "盒子启动到onWindowFocusChanged需要的时长===== " + timings.get(KEY_SHOW) + "ms");
                    Log.i(KEY_LOAD_TIME, "盒子onCreate启动到onWindowFocusChanged需要的时长===== " + timings.get(KEY_ACTIVITY) + "ms");
                    Log.i(KEY_LOAD_TIME, "盒子启动到最后一个游戏图标显示出来的时长===== " + timings.get(KEY_ALL) + "ms");
                }
                ReportHelper.reportLoadTime(appCount,
                        0, launchType, timings.get(KEY_APPLICATION).intValue(),
                        timings.get(KEY_CREATE).intValue(),
                        timings.get(KEY_START).intValue(),
                        timings.get(KEY_RESUME).intValue(),
                        timings.get(KEY_WINDOW_FOCUS).intValue(),
                        timings.get(KEY_LAYOUT).intValue(),
                        timings.get(KEY_SHOW).intValue(),
                        timings.get(KEY_ACTIVITY).intValue(),
                        timings.get(KEY_ALL).intValue());
                // Clears only the map taken for this report; marks for the next start already go
                // to the new map.
                timings.clear();
            }
        });
    }

    /**
     * Keys already present keep their value. That includes a key that got markStart but no
     * markEnd, which still holds a raw uptime timestamp.
     */
    private void initKeys(Map<String, Long> timings, String[] keys) {
        for (int i = 0; i < keys.length; i++) {
            if (timings.get(keys[i]) == null) {
                timings.put(keys[i], 0L);
            }
        }

    }

    /**
     * reset timing data
     */
    public void resetTimings() {
        // 1 - 1L is 0. Because these keys now exist, a later markStart for them is ignored and
        // markEnd measures from 0.
        timings.put(KEY_ALL, 1 - 1L);
        timings.put(KEY_SHOW, 1 - 1L);
        long applicationStart = 0L;
        timings.put(KEY_APPLICATION_START, applicationStart);

        long endTime = 1;
        // With endTime 1 and start 0 this is 1, under the 10-second cap, so KEY_APPLICATION
        // becomes 1.
        long application = endTime - applicationStart;
        if (application < 10000) {
            timings.put(KEY_APPLICATION, application);
        } else {
            timings.put(KEY_APPLICATION, 0L);
        }
    }

    public void markStart(String key) {
        // Only the first mark per key counts until reportTimings swaps the map out.
        if (timings.containsKey(key) == false) {
            timings.put(key, SystemClock.uptimeMillis());
        }
    }

    public void markEnd(String key) {
        if (timings.containsKey(key)) {
            long diff = SystemClock.uptimeMillis() - timings.get(key);
            // Durations of 10 seconds or more are stored as 0. A start at 5,000 and an end at
            // 5,350 gives 350, but a start at 5,000 and an end at 16,000 gives 0.
            if (diff >= 10000) {
                diff = 0L;
            }
            timings.put(key, diff);
        }
    }

    public long getApplicationStart() {
        // Returns 0 when no start was stored. resetTimings also stores 0, so logElapsed then logs
        // raw uptime.
        return timings.containsKey(KEY_APPLICATION_START) ? timings.get(KEY_APPLICATION_START) : 0;
    }

    public static void logDebug(String msg) {
        if (DEBUG) {
            Log.d(KEY_LOAD_TIME_LP, msg);
        }
    }

    public static void logElapsed(String msg) {
        if (DEBUG) {
            // Appends the milliseconds since the stored application start to the message.
            long diff = SystemClock.uptimeMillis() - LoadTimeTracker.getInstance().getApplicationStart();
            Log.d(KEY_LOAD_TIME_LP, msg + diff);
        }
    }

    public static void startTestTimer(String key) {
        if (DEBUG && testTimes.containsKey(key) == false) {
            testTimes.put(key, SystemClock.uptimeMillis());
        }
    }

    public static void endTestTimer(String key) {
        if (DEBUG && testTimes.containsKey(key)) {
            long diff = SystemClock.uptimeMillis() - testTimes.get(key);
            Log.i(KEY_TEST_TIME, key + " = " + diff);
        }
    }
}
