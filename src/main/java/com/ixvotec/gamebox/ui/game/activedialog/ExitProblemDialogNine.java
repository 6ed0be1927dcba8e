/*
 * Offers problem 9 when the battery is at 20 per cent or less, reading the level from the sticky
 * battery broadcast, and shows the game's icon in layout A.
 */
package com.ixvotec.gamebox.ui.game.activedialog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.service.ExitGameProblemModel;

/**
 * Problem 9: the battery is at 20 per cent or less after the game (layout A).
 */
public class ExitProblemDialogNine extends GameProblemDialogLayoutA {

    public ExitProblemDialogNine(Context context) {
        super(context);
    }

    @Override
    protected CharSequence getTipsText() {
        return getContext().getString(R.string.gamebox_tag_problem_tips_battery_low);
    }

    @Override
    protected void bindIcon(ImageView iconView, TextView imageTextView) {
        // Only the icon is set; imageTextView keeps what the layout gives it.
        iconView.setImageDrawable(getIcon());
    }

    public static class ExitProblemSceneNine extends ProblemScene.SceneTypeNine {
        public ExitProblemSceneNine(Context context, ExitGameProblemModel model) {
            super(context, model);
        }

        @Override
        public boolean canShow() {
            // A null receiver registers nothing and only returns the last sticky battery Intent,
            // or null if there is none.
            Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            // Missing data leaves -1, which fails the check below.
            int level = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // The percent is rounded down: level 19 of scale 100 gives 19 and shows, while level
            // 42 of scale 200 gives 21 and does not. Requiring scale > 0 keeps the division from
            // dividing by zero.
            return level >= 0 && scale > 0 && level * 100 / scale <= 20 && !isProbabilityBlocked()
                    && shouldShowDialog();
        }

        @Override
        public int getPriority() {
            return 4;
        }
    }
}
