/*
 * Finds the app in the foreground by reading usage events. canGetTopActivity tells whether the
 * user has granted usage access. getTopActivity then scans the events of a time window for
 * foreground moves.
 */
package com.ixvotec.gamebox.base.util.system;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

/**
 * From API 21 other apps' activities are only seen through usage stats, which the user must
 * allow for this app.
 */
public class TopActivityUtils {

    public static boolean canGetTopActivity(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts, so
            // a default or ignored mode gives false; any exception, such as a missing service,
            // also gives false.
            return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                    context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The last activity moved to the foreground between begin and end, or null when none was.
     */
    public static ComponentName getTopActivity(Context context, long begin, long end) {
        // begin and end are wall-clock milliseconds, the form queryEvents takes.
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        if (usm == null) {
            return null;
        }
        UsageEvents events = usm.queryEvents(begin, end);
        // One Event object is reused because getNextEvent overwrites it on every step; its fields
        // must be copied out before the next call, as the new ComponentName below does.
        UsageEvents.Event event = new UsageEvents.Event();
        ComponentName top = null;
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                // Each later foreground move replaces the earlier one, so the loop ends holding
                // the latest move in the window.
                top = new ComponentName(event.getPackageName(), event.getClassName());
            }
        }
        return top;
    }
}
