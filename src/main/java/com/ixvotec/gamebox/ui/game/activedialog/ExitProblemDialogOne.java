/*
 * Holds the binder for dialog type 1, which lays the problem out in code instead of using the
 * dialog's own layout. buildView hands the binder's model and listener to the ProblemDialog, then
 * reads the name, tips and button texts from that dialog. Both buttons report back through the
 * listener, passing the same dialog.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.gamebox.base.util.system.DisplayUtils;

/**
 * The plain form of the problem dialogs (dialog type 1): the game's name, the problem and the
 * two buttons, one under the other, whatever layout the dialog has.
 */
public class ExitProblemDialogOne {

    public static class ExitProblemSceneOne extends ProblemDialog.ProblemDialogBinder {
        /**
         * The same dialog given to the parent, kept here to read texts from and to pass back in
         * the callbacks.
         */
        private final ProblemDialog dialog;

        public ExitProblemSceneOne(Activity activity, ProblemDialog dialog) {
            super(activity, dialog);
            this.dialog = dialog;
        }

        @Override
        public View buildView() {
            // The dialog gets model and listener here, before any text is read from it;
            // GameProblemActivity sets both on the binder before it calls buildView.
            dialog.setModel(model);
            dialog.setListener(listener);
            Activity activity = getActivity();
            int padding = DisplayUtils.dpToPx(activity, 16);
            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            // Opaque ARGB colours: a white background, a dark grey name and mid grey tips.
            root.setBackgroundColor(0xffffffff);
            TextView name = new TextView(activity);
            name.setText(dialog.getNameText());
            name.setTextColor(0xff222222);
            name.setTextSize(18);
            root.addView(name);
            TextView tips = new TextView(activity);
            tips.setText(dialog.getTipsText());
            tips.setTextColor(0xff555555);
            // Half the padding above the tips and the full padding below them, to set the buttons
            // apart.
            tips.setPadding(0, padding / 2, 0, padding);
            root.addView(tips);
            Button optimize = new Button(activity);
            optimize.setText(dialog.getOptimizeText());
            optimize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, both buttons do nothing, and the view never closes the
                    // dialog itself.
                    if (listener != null) {
                        listener.onPositiveAction(dialog);
                    }
                }
            });
            root.addView(optimize);
            Button ignore = new Button(activity);
            ignore.setText(dialog.getIgnoreText());
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNegativeAction(dialog);
                    }
                }
            });
            root.addView(ignore);
            return root;
        }
    }
}
