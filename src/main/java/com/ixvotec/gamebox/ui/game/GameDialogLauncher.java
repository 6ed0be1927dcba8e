/*
 * Builds the Intent that opens GameBoxActivity with an open code and optional extras, and shows a
 * clean's result as a long toast.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixvotec.gamebox.base.util.system.ActivityLauncher;

/**
 * Opens the game box window, and shows the result of a memory clean.
 */
public class GameDialogLauncher {

    public static void launch(Context context, int openFrom) {
        // Same as show without extras, so the box receives no extra_bundle.
        show(context, openFrom, null);
    }

    /**
     * Opens the box from openFrom; extras go to it as its "extra_bundle".
     */
    public static void show(Context context, int openFrom, Bundle extras) {
        Intent intent = new Intent(context, GameBoxActivity.class);
        // The box reads its open code under this key.
        intent.putExtra("gamebox_open_from", openFrom);
        if (extras != null) {
            intent.putExtra("extra_bundle", extras);
        }
        ActivityLauncher.startActivitySafely(context, intent);
    }

    /**
     * A toast at gravity: what the clean freed (content) for the app.
     */
    public static void showCleanResult(Context context, int temperature, long freedKb, String appName,
                                       String content, int gravity) {
        // The toast text is the app name and the content joined by one space, e.g. "Chess freed
        // 120 MB", placed at gravity with no offset.
        Toast toast = Toast.makeText(context, appName + " " + content, Toast.LENGTH_LONG);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
