/*
 * Callbacks a problem dialog reports for its positive and negative actions.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

/**
 * 弹框动作的接口回调
 */
public interface ProblemDialogListener {
    void onPositiveAction(ProblemDialog dialog);
    void onNegativeAction(ProblemDialog dialog);
}
