/*
 * Offers the shortcut guide only while GameBoxPrefs says it hasn't been shown. When needShortcut
 * is set, GameIconComposer.hasShortcut must also hold, with the local record accepted.
 */
package com.ixvotec.gamebox.ui.game.utils;

import android.content.Context;

import com.ixvotec.gamebox.core.GameBoxPrefs;

public class GuideHelper {

    /**
     * The guide to the box's shortcut is offered once: while it hasn't been shown, and, with
     * needShortcut, only once the shortcut exists.
     */
    public static boolean shouldEnableGuide(Context context, boolean needShortcut) {
        return !GameBoxPrefs.getInstance(context).isGuideDialogShown()
                && (!needShortcut || GameIconComposer.hasShortcut(context, true));
    }
}
