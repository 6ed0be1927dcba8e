/*
 * Offers problem 3 when memory ran low during play, showing the game's icon in layout A with the
 * low-memory tip.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.service.ExitGameProblemModel;

/**
 * Problem 3: memory ran low while the game was played (layout A).
 */
public class ExitProblemDialogThree extends GameProblemDialogLayoutA {

    public ExitProblemDialogThree(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getTipsText() {
        return getContext().getString(R.string.gamebox_tag_problem_tips_memory_low);
    }

    @Override
    protected void bindIcon(ImageView iconView, TextView imageTextView) {
        iconView.setImageDrawable(getIcon());
    }

    public static class ExitProblemSceneThree extends ProblemScene.SceneTypeThree {
        public ExitProblemSceneThree(Context context, ExitGameProblemModel model) {
            super(context, model);
        }

        @Override
        public boolean canShow() {
            // Any stage above 0 qualifies, whatever its level; the probability check and the
            // scene's show check must also pass.
            return problemModel.getMemLowStage() > 0 && !isProbabilityBlocked() && shouldShowDialog();
        }

        @Override
        public int getPriority() {
            return 1;
        }
    }
}
