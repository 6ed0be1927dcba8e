/*
 * Offers problem 5 when the model's optimize size is at least a tenth of total memory. It fills
 * layout B's subtitles with the game's name, its icon and its memory share.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.service.ExitGameProblemModel;

/**
 * Problem 5: the game holds a tenth of the memory or more (layout B, with the game's memory).
 */
public class ExitProblemDialogFive extends GameProblemDialogLayoutB {

    public ExitProblemDialogFive(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getTipsText() {
        return getContext().getString(R.string.gamebox_tag_problem_tips_big_memory);
    }

    @Override
    protected void bindSubtitles(TextView subtitle1, ImageView icon, TextView subtitle2) {
        subtitle1.setText(getNameText());
        icon.setImageDrawable(getIcon());
        // With no model the share is left blank; otherwise it reads like "12%".
        subtitle2.setText(model == null ? "" : model.getExitMemPercent() + "%");
    }

    public static class ExitProblemSceneFive extends ProblemScene.SceneTypeFive {
        public ExitProblemSceneFive(Context context, ExitGameProblemModel model) {
            super(context, model);
        }

        @Override
        public boolean canShow() {
            // A total of 0 rules the problem out before the ratio is checked. With a total of
            // 4000000, an optimize size of 400000 is exactly a tenth and passes, while 399999 does
            // not. The probability check and the scene's show check are evaluated last.
            return problemModel.getTotalMemoryKb() > 0
                    && problemModel.getOptimizeSize() * 10 >= problemModel.getTotalMemoryKb()
                    && !isProbabilityBlocked() && shouldShowDialog();
        }

        @Override
        public int getPriority() {
            return 3;
        }
    }
}
