/*
 * Reads the problem type, the launcher flag and the problem model from the starting Intent, picks
 * a dialog type, and lets the binder from ActiveDialogFactory build the content. The activity is
 * the binder's listener. Optimizing clears the problem's ignore count and opens the game box with
 * a bundle of boost extras, while ignoring adds one to that count, and both finish the activity.
 * Each dialog actually shown adds one to the day's prompt count.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.service.ExitGameProblemModel;
import com.ixvotec.gamebox.service.GameExitManager;
import com.ixvotec.gamebox.ui.game.GameDialogLauncher;

/**
 * Shows the problem dialog of a game just left (GameExitManager starts it). Optimizing opens the
 * game box with the exit-game boost; ignoring counts against the problem, which is not offered
 * again once ignored as often as cloud config allows. The plain form (dialog type 1) is used when
 * cloud config (switch / game_problem_dialog_type_r1) asks for it.
 */
public class GameProblemActivity extends Activity implements ProblemDialogListener {
    /**
     * The box's open code for this dialog.
     */
    public static final int OPEN_FROM_PROBLEM = 35;
    /**
     * Falls back to problem type 1 when the Intent has none; its decimal text is also the key of
     * the per-problem ignore count.
     */
    private int problemType;
    private boolean fromLauncher;
    /**
     * Never null once onCreate returns without finishing, which onPositiveAction relies on.
     */
    private ExitGameProblemModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        problemType = getIntent().getIntExtra(GameExitManager.KEY_PROBLEM_TYPE, GameExitManager.PROBLEM_TYPE_1);
        fromLauncher = getIntent().getBooleanExtra(GameExitManager.KEY_FROM_LAUNCHER, false);
        model = getIntent().getParcelableExtra(GameExitManager.KEY_PROBLEM_MODEL);
        // A cloud value of 1 forces type one for every problem; otherwise problem 5 gets type
        // three and every other problem gets type two.
        int dialogType = CloudConfig.getInt("switch", "game_problem_dialog_type_r1", 0) == 1
                ? ActiveDialogFactory.DIALOG_TYPE_ONE
                : problemType == GameExitManager.PROBLEM_TYPE_5 ? ActiveDialogFactory.DIALOG_TYPE_THREE
                : ActiveDialogFactory.DIALOG_TYPE_TWO;
        ProblemDialog.ProblemDialogBinder binder = ActiveDialogFactory.createDialogBinder(this, problemType, dialogType);
        // An unknown pair of problem and dialog type, or a missing model, closes the activity at
        // once, before anything is counted.
        if (binder == null || model == null) {
            finish();
            return;
        }
        // Model and listener must reach the binder before buildView, which passes them on to the
        // dialog.
        binder.setModel(model);
        binder.setListener(this);
        View view = binder.buildView();
        setContentView(view);
        GameBoxPrefs prefs = GameBoxPrefs.getInstance(this);
        // Counted only after the content is set, so a start that finishes early is not counted.
        prefs.setPromptCountToday(prefs.getPromptCountToday() + 1);
    }

    @Override
    public void onPositiveAction(ProblemDialog dialog) {
        // Reset to 0 on optimize, so this problem's earlier ignores no longer count.
        GameBoxPrefs.getInstance(this).setUnhandledCount(String.valueOf(problemType), 0);
        Bundle extras = new Bundle();
        extras.putBoolean("game_box_exit_game", true);
        extras.putInt(GameExitManager.KEY_PROBLEM_TYPE, problemType);
        extras.putBoolean(GameExitManager.KEY_FROM_LAUNCHER, fromLauncher);
        extras.putParcelable(GameExitManager.KEY_PROBLEM_MODEL, model);
        extras.putBoolean(":show_boost_animation", true);
        // The result shows the memory freed (animation type 2), in KB.
        extras.putLong(":release_mem", model.getOptimizeSize());
        extras.putInt(":boost_animation_type", 2);
        // What the exit card needs: its ad position, scene and whether the user is new.
        extras.putInt(GameExitManager.KEY_SCENE_TYPE, getIntent().getIntExtra(GameExitManager.KEY_SCENE_TYPE, 0));
        // Extras missing from the starting Intent pass on as 0, null or false.
        extras.putString(GameExitManager.KEY_POSID, getIntent().getStringExtra(GameExitManager.KEY_POSID));
        extras.putBoolean(GameExitManager.KEY_IS_NEW_USER, getIntent().getBooleanExtra(GameExitManager.KEY_IS_NEW_USER, false));
        // The package of the game that was just left.
        extras.putString(":exit_play_game_pkg_name", model.getPackageName());
        GameDialogLauncher.show(this, OPEN_FROM_PROBLEM, extras);
        finish();
    }

    @Override
    public void onNegativeAction(ProblemDialog dialog) {
        GameBoxPrefs prefs = GameBoxPrefs.getInstance(this);
        String scene = String.valueOf(problemType);
        // Ignoring adds one; a third ignore of problem 3 stores 3 under the key "3".
        prefs.setUnhandledCount(scene, prefs.getUnhandledCount(scene) + 1);
        finish();
    }
}
