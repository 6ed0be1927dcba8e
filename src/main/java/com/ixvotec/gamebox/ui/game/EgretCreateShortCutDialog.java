/*
 * Centred, full-width dialog that offers to create a home-screen shortcut for the GameModel set
 * with setGameModel. Each time it is shown it loads the game icon and shows a rounded copy. Create
 * passes the icon to EgretGameUtils.createShortcut, marks the model, adds it to GameModelCache and
 * tells the listener. On every stop it records today as the package's last show time. It reports
 * which of cancel, create, or neither button ended the dialog, then recycles the icon.
 * setGameModel must be called before show, because createShortcut and onStop use the model without
 * a null check.
 */
package com.ixvotec.gamebox.ui.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.common_transition.model.GameModel;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.func.cache.GameModelCache;
import com.ixvotec.gamebox.ui.game.utils.EgretGameUtils;
import com.ixvotec.gamebox.base.util.date.DateDiffUtils;

public class EgretCreateShortCutDialog extends Dialog implements View.OnClickListener {

    private GameModel gameModel;
    private Bitmap icon;
    private ImageView iconView;
    private OnShortCutCreatedListener listener;
    private Activity activity;

    private boolean cancelClicked;
    private boolean shortcutClicked;

    public EgretCreateShortCutDialog(Context context) {
        super(context, R.style.egret_dialog_style);
        // The context must be an Activity or the cast throws; the activity is used for dp
        // conversion, shortcut creation and the style helper.
        activity = (Activity) context;
    }

    public EgretCreateShortCutDialog(Context context, int theme) {
        super(context, theme);
        activity = (Activity) context;
    }

    protected EgretCreateShortCutDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gamebox_tag_creat_shortcut_dialog);
        iconView = (ImageView) findViewById(R.id.game_h5_icon);
        setupWindow();
        bindButtons();
    }

    @Override
    protected void onStart() {
        super.onStart();
        loadIcon();
        // The flags reset on each show, so the report in onStop covers this showing only.
        cancelClicked = false;
        shortcutClicked = false;

    }

    public void setGameModel(GameModel model) {
        gameModel = model;
    }

    private void loadIcon() {
        if (gameModel != null) {
            if (!TextUtils.isEmpty(gameModel.getEgretGameIcon())) {
                icon = EgretGameUtils.loadBitmap(gameModel.getEgretGameIcon());
            }

            // With an empty icon URL, icon keeps its previous value; onStop clears it after each
            // showing.
            if (icon != null) {
                // Only the rounded copy is displayed; the unrounded icon is kept for the shortcut.
                Bitmap roundedBitmap = com.ixvotec.gamebox.util.BitmapUtils.toRoundCorner(icon, DisplayUtils.dpToPx(activity, 3));
                iconView.setImageBitmap(roundedBitmap);
            }
        }
    }

    private void bindButtons() {
        findViewById(R.id.game_create_cancel).setOnClickListener(this);
        findViewById(R.id.game_create_shortcut).setOnClickListener(this);
    }

    private void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        // The window takes the full display width.
        wl.width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(wl);
        this.setCanceledOnTouchOutside(true);
    }

    private void createShortcut() {
        EgretGameUtils.createShortcut(activity,
                gameModel.getTitle(),
                gameModel.getEgretGameUrl(),
                gameModel.getPackageName(),
                icon);
        saveGameModel(gameModel);
        // dismiss leads to onStop, which recycles icon after createShortcut has used it.
        dismiss();

    }

    private void saveGameModel(GameModel model) {
        // notFirst is true when an earlier shortcut was recorded. The first creation sets the
        // pref, but that model records false.
        boolean notFirst = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).hasCreatedShortcut();
        if (!notFirst) {
            GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setCreatedShortcut(true);
        }

        model.setNotFirst(notFirst);
        model.setShortcut(true);

        // The listener is told only when the cache accepts the model.
        if (GameModelCache.getInstance().add(model)) {
            if (listener != null) {
                listener.onShortCutCreated();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.game_create_cancel) {
            // Each click flag is set before dismiss, so onStop does not also send the no-button
            // report.
            cancelClicked = true;
            ReportHelper.reportAction(8, 2);
            dismiss();
        } else if (viewId == R.id.game_create_shortcut) {
            shortcutClicked = true;
            ReportHelper.reportAction(8, 3);
            createShortcut();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStyleHelper.getInstance(activity).setLastShowTime(
                gameModel.getPackageName(),
                DateDiffUtils.getToday());

        // Reported when the dialog closes without either button, as on back or an outside touch.
        if (!cancelClicked && !shortcutClicked) {
            ReportHelper.reportAction(8, 4);
        }

        if (icon != null) {
            // The bitmap is recycled once it is no longer needed, and onStart loads it again on
            // the next show.
            icon.recycle();
            icon = null;
        }
    }

    public void setCreateListener(OnShortCutCreatedListener listener) {
        this.listener = listener;
    }

    public interface OnShortCutCreatedListener {
        void onShortCutCreated();
    }
}
