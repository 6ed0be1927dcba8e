/*
 * Keeps one record per app name holding a start timestamp and a state code, behind a shared
 * instance whose methods all lock on that instance. An app with no record reads as start time 0
 * and not running, and clearState returns it to that case.
 */
package com.ixvotec.gamebox.service;

import android.os.SystemClock;

import android.util.ArrayMap;

public class AppStateTracker {
    private static AppStateTracker instance = new AppStateTracker();
    public static synchronized AppStateTracker getInstance() {
        return instance;
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;

    class AppState {
        long startTime;
        int state;
    }

    ArrayMap<String, AppState> states = new ArrayMap<>();

    public synchronized long getStartTime(String app) {
        AppState state = states.get(app);
        return state == null ? 0 : state.startTime;
    }

    public synchronized boolean isRunning(String app) {
        AppState state = states.get(app);
        return state == null ? false : state.state == STATE_RUNNING;
    }

    public synchronized void clearState(String app) {
        states.remove(app);
    }

    public synchronized void markStarted(String app) {
        AppState state = new AppState();
        state.startTime = SystemClock.elapsedRealtime();
        state.state = STATE_RUNNING;
        states.put(app, state);
    }

    /**
     * Like markStarted, this puts a fresh record in place of the old one, so any state change,
     * even to idle, restamps startTime with SystemClock.elapsedRealtime; newState is stored as
     * given.
     */
    public synchronized void setState(String app, int newState) {
        AppState state = new AppState();
        state.startTime = SystemClock.elapsedRealtime();
        state.state = newState;
        states.put(app, state);
    }
}
