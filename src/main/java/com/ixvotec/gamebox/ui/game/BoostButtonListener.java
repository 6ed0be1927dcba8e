/*
 * When the guide dialog is ready, opens the game box through GameDialogLauncher, using the
 * application context and the source given at construction.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Dialog;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * The guide's bottom button: it opens the game box, from the guide's source.
 */
public class BoostButtonListener implements BoostDialogConfig.DialogCallback {
    private final int from;

    /**
     * type is the cloud message's type; every type opens the box.
     */
    public BoostButtonListener(int type, int from) {
        // The type is not stored.
        this.from = from;
    }

    @Override
    public void onDialogReady(Dialog dialog) {
        GameDialogLauncher.launch(GameBoxManager.getAppContext(), from);
    }
}
