/*
 * show builds the dialog and keeps it in the field that isShowing and dismiss act on. The positive
 * button hands confirmation to AppDetailNavigator.confirmPrompt.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.ui.detail.AppDetailNavigator;
import com.ixvotec.gamebox.ui.widget.MyAlertDialog;

/**
 * The prompt to open an installed app picked from a recommendation card.
 */
public class InstallDialogManager {
    private AlertDialog dialog;

    /**
     * Every call builds a new dialog and overwrites the field, so only the latest dialog is seen
     * by isShowing and dismiss.
     */
    public void show(Activity activity) {
        MyAlertDialog.DialogBuilder builder = new MyAlertDialog.DialogBuilder(activity);
        builder.setMessage(R.string.gamebox_tag_market_btn_open);
        builder.setPositiveButton(R.string.gamebox_tag_market_btn_open, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                AppDetailNavigator.confirmPrompt();
            }
        });
        dialog = builder.show(true);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so isShowing returns false
        // until the next show.
        dialog = null;
    }
}
