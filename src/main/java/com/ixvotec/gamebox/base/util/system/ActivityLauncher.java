/*
 * Starts activities without letting a missing handler crash the caller.
 */
package com.ixvotec.gamebox.base.util.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ActivityLauncher {
    /**
     * Starts the activity, in a new task when the context is no Activity. Returns false, instead
     * of throwing, when nothing handles the intent.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            // A context that is not an activity has no task to start into, so startActivity throws
            // without this flag. The flag is added to the caller's own intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
