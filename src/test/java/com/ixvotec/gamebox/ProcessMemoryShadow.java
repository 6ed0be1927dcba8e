/*
 * A Robolectric shadow of ActivityManager that fakes per-process memory and records requests to
 * kill background processes.
 */
package com.ixvotec.gamebox;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The system's memory figures for running processes, which Robolectric doesn't give: each
 * process uses 20 MB. The packages killed are kept.
 */
@Implements(ActivityManager.class)
public class ProcessMemoryShadow extends ShadowActivityManager {
    /**
     * Static, so entries stay across tests in the same JVM unless a test clears them.
     */
    public static final List<String> KILLED = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            // 20 × 1024 = 20480 KB of dalvikPss, that is 20 MB, for every pid, with one entry per
            // pid in order and all other fields zero.
            infos[i].dalvikPss = 20 * 1024;
        }
        return infos;
    }

    @Implementation
    @Override
    protected void killBackgroundProcesses(String packageName) {
        KILLED.add(packageName);
        // Recorded first and then passed to the base shadow, so its own handling still runs.
        super.killBackgroundProcesses(packageName);
    }
}
