/*
 * Builds the offer dialog in code: a centred row of up to four top-game icons, a message and an
 * open button, in a vertical layout with 16 dp padding. Showing the dialog reports page posId with
 * action 1, and tapping open reports action 2, each with priId as the extra. A tap runs the host's
 * listener first, then opens the game box with openFrom, then dismisses the dialog.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;

import java.util.List;

/**
 * The host's offer of the game box: the icons of the games played most, a line on what the box
 * does and a button that opens it. posId and priId are the host's place and priority of the
 * offer; each show and open is reported with them (page posId, action 1 shown and 2 opened).
 */
public class RecommendDialog extends Dialog implements View.OnClickListener {
    private final Activity activity;
    private final int posId;
    private final int priId;
    /**
     * Optional; when it is null, only the host's callback is skipped.
     */
    private final View.OnClickListener openListener;
    /**
     * Passed to GameDialogLauncher as the box's open code.
     */
    private final int openFrom;

    public RecommendDialog(Activity activity, int posId, int priId, View.OnClickListener openListener,
                           DialogInterface.OnDismissListener dismissListener, int openFrom) {
        super(activity);
        this.activity = activity;
        this.posId = posId;
        this.priId = priId;
        this.openListener = openListener;
        this.openFrom = openFrom;
        // The dismiss listener also runs when the open button closes the dialog.
        setOnDismissListener(dismissListener);
        setTitle(R.string.gamebox_tag_app_name_r1);

        int padding = DisplayUtils.dpToPx(activity, 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        LinearLayout icons = new LinearLayout(activity);
        icons.setGravity(Gravity.CENTER);
        // At most four drawables are asked for; a null or empty list leaves the icon row empty.
        List<Drawable> drawables = GameUiUtils.getTopGameDrawables(4);
        for (int i = 0; drawables != null && i < drawables.size(); i++) {
            Drawable drawable = drawables.get(i);
            ImageView icon = new ImageView(activity);
            icon.setImageDrawable(drawable);
            // Each icon is a fixed 48 dp square.
            int size = DisplayUtils.dpToPx(activity, 48);
            icons.addView(icon, new LinearLayout.LayoutParams(size, size));
        }
        content.addView(icons);
        TextView message = new TextView(activity);
        message.setText(R.string.gamebox_tag_recommend_dialog_message);
        message.setPadding(0, padding, 0, padding);
        content.addView(message);
        Button open = new Button(activity);
        open.setText(R.string.gamebox_tag_recommend_dialog_open);
        open.setOnClickListener(this);
        content.addView(open);
        setContentView(content);
    }

    @Override
    public void show() {
        super.show();
        // Sent after super.show, so if showing throws, no shown event goes out.
        GameReporter.report(posId, 1, "", String.valueOf(priId));
    }

    @Override
    public void onClick(View v) {
        // Reported before the host's listener runs, so the click is counted even if that listener
        // throws.
        GameReporter.report(posId, 2, "", String.valueOf(priId));
        if (openListener != null) {
            openListener.onClick(v);
        }
        GameDialogLauncher.launch(activity, openFrom);
        // Dismissed last, after the box has been asked to open.
        dismiss();
    }
}
