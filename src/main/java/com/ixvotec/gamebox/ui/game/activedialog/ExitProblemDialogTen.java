/*
 * Offers problem 10 after a long session and shows the game's icon in layout A. The threshold in
 * minutes is read from cloud config on every check and defaults to 30.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.service.ExitGameProblemModel;

/**
 * Problem 10: a long session, 30 minutes or what cloud config sets (layout A).
 */
public class ExitProblemDialogTen extends GameProblemDialogLayoutA {

    public ExitProblemDialogTen(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getTipsText() {
        return getContext().getString(R.string.gamebox_tag_problem_tips_long_play);
    }

    @Override
    protected void bindIcon(ImageView iconView, TextView imageTextView) {
        // Only the icon is set; imageTextView keeps what the layout gives it.
        iconView.setImageDrawable(getIcon());
    }

    public static class ExitProblemSceneTen extends ProblemScene.SceneTypeTen {
        public ExitProblemSceneTen(Context context, ExitGameProblemModel model) {
            super(context, model);
        }

        @Override
        public boolean canShow() {
            long minutes = CloudConfig.getLong("switch", "game_problem_long_play_minutes_r1", 30L);
            // Minutes become milliseconds to compare with the play duration: 30 gives 1,800,000,
            // and a configured 0 would let every session qualify.
            return problemModel.getPlayDuration() >= minutes * 60 * 1000 && !isProbabilityBlocked()
                    && shouldShowDialog();
        }

        @Override
        public int getPriority() {
            return 2;
        }
    }
}
