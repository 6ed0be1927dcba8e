/*
 * Checks how important this process is among the running app processes.
 */
package com.ixvotec.gamebox.base.util.system;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ForegroundUtils {
    /**
     * True while this process shows the foreground activity.
     */
    public static boolean isForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The list can be null, and having no list or no matching entry both mean not foreground.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == android.os.Process.myPid()) {
                    // Only IMPORTANCE_FOREGROUND counts, so a process that is visible but covered
                    // is not foreground.
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }
}
