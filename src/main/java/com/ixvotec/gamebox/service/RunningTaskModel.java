/*
 * Copies the id, top activity and running count out of a RunningTaskInfo, so the state of one poll
 * can be handed on as the previous state after the next poll.
 */
package com.ixvotec.gamebox.service;

import android.app.ActivityManager;
import android.content.ComponentName;

/**
 * A copy of a running task's state at one poll.
 */
public class RunningTaskModel {
    public int id;
    public ComponentName topActivity;
    public int numRunning;

    public static RunningTaskModel from(ActivityManager.RunningTaskInfo info) {
        RunningTaskModel model = new RunningTaskModel();
        model.id = info.id;
        // The ComponentName is shared with the RunningTaskInfo, not duplicated.
        model.topActivity = info.topActivity;
        model.numRunning = info.numRunning;
        return model;
    }
}
