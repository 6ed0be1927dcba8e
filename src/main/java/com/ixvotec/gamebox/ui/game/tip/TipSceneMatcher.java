/*
 * Matchers for floating-ball tips: each subclass decides through isTriggered whether its tip
 * applies and supplies the tip text. The shared canShow enforces limits kept in GameBoxPrefs: at
 * most two tips per calendar day, a 12-hour gap for new-user and memory tips or a 6-hour gap for
 * the exit-game tip measured from one stored tip-type time, and more than 30 minutes since the
 * last tip. canShow only reads those values and resets the daily count; it never records a
 * showing.
 */
package com.ixvotec.gamebox.ui.game.tip;

import android.content.Context;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.utils.GameLog;
import com.ixvotec.gamebox.base.util.date.DateDiffUtils;

public abstract class TipSceneMatcher {
    public static final int TIP_TYPE_NEW_USER = 1;
    public static final int TIP_TYPE_MEMORY_USED = TIP_TYPE_NEW_USER + 1;
    public static final int TIP_TYPE_EXIT_GAME = TIP_TYPE_NEW_USER + 2;
    /**
     * Computed in int and widened to long; even 12 hours (43,200,000 ms) fits in an int.
     */
    private static final long INTERVAL_30_MINUTES_MS = 30 * 60 * 1000;
    private static final long INTERVAL_12_HOURS_MS = 12 * 60 * 60 * 1000;
    private static final long INTERVAL_6_HOURS_MS = 6 * 60 * 60 * 1000;
    private static final int SHOW_TIP_MAX_COUNT = 2;

    public TipSceneMatcher(TipInput tipInput) {
        input = tipInput;
    }

    protected TipInput input = null;

    public abstract boolean isTriggered();

    public abstract int getTipType();

    public abstract String getTipText();

    /**
     * Checks run in order: reset the daily count if the last tip was not today, then the daily
     * maximum, then the per-type gap, then the 30-minute gap. The first failing check returns
     * false.
     */
    protected boolean canShow(int tipType) {
        Context context = GameBoxManager.getAppContext();

        // 最后一次时间
        long timeLast = GameBoxPrefs.getInstance(context).getLastTipShowTime();
        boolean sameDay = DateDiffUtils.isToday(timeLast);
        // The reset is written to preferences, so the first check of a new day starts from 0.
        if (!sameDay) { //如果不是同一天，次数清零
            GameBoxPrefs.getInstance(context).setTipShowCount(0);
        }
        int curCount = GameBoxPrefs.getInstance(context).getTipShowCount();
        boolean isCountReachMax = curCount >= SHOW_TIP_MAX_COUNT;
        if (isCountReachMax) { //超过最大显示限制次数
            GameLog.logFloatBallTip("GameboxFloatBallTipSceneMatcher.canShow "
                    + " curShowCount >= SHOW_TIP_MAX_COUNT:" + isCountReachMax
                    + "  curShowCount:" + curCount);
            return false;
        }

        //两种提示必须满足设计时间间隔
        long time = GameBoxPrefs.getInstance(context).getTipTypeShowTime();
        // Both the 12-hour and the 6-hour gap are measured from the same stored tip-type time; a
        // type outside 1 to 3 skips this step.
        if (TIP_TYPE_NEW_USER == tipType
            || TIP_TYPE_MEMORY_USED == tipType) {
            // 判断间隔是否小于12小时
            if (Math.abs(System.currentTimeMillis() - time) < INTERVAL_12_HOURS_MS) {
                GameLog.logFloatBallTip("GameboxFloatBallTipSceneMatcher.canShow "
                        + " 时间间隔小于12小时 return false");
                return false;
            }
        } else if (TIP_TYPE_EXIT_GAME == tipType) {//第三种类型不能太过频繁出现
            // 判断间隔是否小于6小时
            if (Math.abs(System.currentTimeMillis() - time) < INTERVAL_6_HOURS_MS) {
                GameLog.logFloatBallTip("GameboxFloatBallTipSceneMatcher.canShow "
                        + " 时间间隔小于6小时 return false");
                return false;
            }
        }

        // 判断最后一次显示时间的间隔是否小于30分钟
        long timeDiff = Math.abs(System.currentTimeMillis() - timeLast);
        // Strictly greater: a tip shown exactly 30 minutes ago still blocks.
        boolean canShow = timeDiff > INTERVAL_30_MINUTES_MS;

        GameLog.logFloatBallTip("GameboxFloatBallTipSceneMatcher.canShow "
                 + " canShow:" + canShow
                 + "  interval:" + timeDiff
                 + "  SHOW_TIP_INTERVAL:" + INTERVAL_30_MINUTES_MS);
        return canShow;
    }

    public static class TipInput {
        public int memoryUsedPercent = 0;
        public boolean isExitFromGame = false;

        public TipInput(int memoryUsedPercent, boolean isExitFromGame) {
            this.memoryUsedPercent = memoryUsedPercent;
            this.isExitFromGame = isExitFromGame;
        }
    }

    public static class NewUserTip extends TipSceneMatcher {
        public NewUserTip(TipInput tipInput) {
            super(tipInput);
        }

        @Override
        public boolean isTriggered() {
            int tipType = getTipType();
            if (!canShow(tipType)) {
                return false;
            }

            // After canShow passes, this tip depends only on the first-launch preference.
            boolean isNewUser = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isFirstLaunch();

            GameLog.logFloatBallTip("NewUserTip  isNewUser:" + isNewUser);
            return isNewUser;
        }

        @Override
        public int getTipType() {
            return TIP_TYPE_NEW_USER;
        }

        @Override
        public String getTipText() {
            return GameBoxManager.getAppContext().getResources()
                                       .getString(R.string.gamebox_tag_float_tips_new_user);
        }
    }

    public static class MemoryUsedTip extends TipSceneMatcher {
        public MemoryUsedTip(TipInput tipInput) {
            super(tipInput);
        }

        @Override
        public boolean isTriggered() {
            int tipType = getTipType();
            if (!canShow(tipType)) {
                return false;
            }

            // canShow runs first, so when it fails, isTierRaised is not called and the stored tier
            // keeps its older value.
            boolean isMemoryUsedMore = TipSelector.getInstance().isTierRaised(input.memoryUsedPercent);
            GameLog.logFloatBallTip("MemoryUsedMoreTip  isMemoryUsedMore:" + isMemoryUsedMore);
            return isMemoryUsedMore;
        }

        @Override
        public int getTipType() {
            return TIP_TYPE_MEMORY_USED;
        }

        @Override
        public String getTipText() {
            // For example, 70 percent used gives "30%" as the format argument.
            int freePercent = 100 - input.memoryUsedPercent;
            return GameBoxManager.getAppContext().getResources()
                                       .getString(R.string.gamebox_tag_float_tips_memory_used_more, ""
                                               + freePercent + "%");
        }


    }

    public static class ExitGameTip extends TipSceneMatcher {
        public ExitGameTip(TipInput tipInput) {
            super(tipInput);
        }

        @Override
        public boolean isTriggered() {
            int tipType = getTipType();

            GameLog.logFloatBallTip("GameExitTip  DataInputMode.isExitFromGame:" + input.isExitFromGame);
            // Short-circuit: canShow is only checked when the input says the user is exiting a
            // game.
            return input.isExitFromGame && canShow(tipType);
        }

        @Override
        public int getTipType() {
            return TIP_TYPE_EXIT_GAME;
        }

        @Override
        public String getTipText() {
            return GameBoxManager.getAppContext().getResources()
                                       .getString(R.string.gamebox_tag_float_tips_exit_game);
        }


    }
}
