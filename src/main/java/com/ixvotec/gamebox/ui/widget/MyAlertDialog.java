/*
 * Subclasses AlertDialog and adds a builder whose show variant sets whether a touch outside the
 * dialog cancels it.
 */
package com.ixvotec.gamebox.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The SDK's alert dialog.
 */
public class MyAlertDialog extends AlertDialog {

    protected MyAlertDialog(Context context) {
        super(context);
    }

    public static class DialogBuilder extends AlertDialog.Builder {

        public DialogBuilder(Context context) {
            super(context);
        }

        /**
         * Shows the dialog; a touch outside it cancels it only with cancelOnTouchOutside.
         */
        public AlertDialog show(boolean cancelOnTouchOutside) {
            AlertDialog dialog = create();
            // Applied between create and show, so the setting is already in place when the dialog
            // appears.
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            dialog.show();
            return dialog;
        }
    }
}
