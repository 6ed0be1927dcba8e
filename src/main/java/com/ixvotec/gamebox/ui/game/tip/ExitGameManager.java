/*
 * Static checks that gate tips and app cards. They cover new-user detection from a cloud switch
 * and the first-launch preference, a rollout check that buckets the device id, a package
 * black-list check, and windowed quotas for push and festival app cards stored in GameBoxPrefs.
 * The quota checks only read a counter and reset it when its window has passed; nothing here
 * increments it.
 */
package com.ixvotec.gamebox.ui.game.tip;

import android.content.Context;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.date.DateDiffUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.utils.GameLog;

import java.util.List;
import com.ixvotec.gamebox.cleancloud.core.DeviceInfo;
import com.ixvotec.gamebox.base.util.system.PackageUtils;

public class ExitGameManager {

    /**
     * Tip indices 0, 1 and 2.
     */
    public static final int TIP_FIRST = 0;

    public static final int TIP_SECOND = TIP_FIRST + 1;

    public static final int TIP_THIRD = TIP_FIRST + 2;

    /**
     * 是否是新用户
     * 云配开关为打开并且首次游戏插件打开
     */
    public static boolean isNewUser() {
        // The cloud value defaults to 1, so when it is not configured the switch is on and the
        // first-launch preference alone decides.
        int cloudNewUserCtrl = CloudConfig.getInt("switch",
                "new_user_is_different", 1);
        boolean isGameboxFirstOpen = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isFirstLaunch();
        boolean isNewUser = (1 == cloudNewUserCtrl && isGameboxFirstOpen);

        GameLog.logActionMatch("GameBoxExitGameMgr.isNewUser"
                + "  isNewUser:" + isNewUser
                + "   userDifCtrl:" + cloudNewUserCtrl
                + "   isGameboxFirstOpen:" + isGameboxFirstOpen);
        return isNewUser;
    }

    /**
     * 是否是新用户
     * 云配开关为打开并且传入的首次打开标记为真
     */
    public static boolean isNewUserByFlag(boolean isFirstStartGameBox) {
        int cloudNewUserCtrl = CloudConfig.getInt("switch",
                                             "new_user_is_different", 1);
        // Same rule as isNewUser, but the first-open flag comes from the caller and nothing is
        // logged.
        return (1 == cloudNewUserCtrl && isFirstStartGameBox);
    }

    /**
     * A policy of "rank in total" reaches rank of every total users, by the device id's bucket:
     * 1 in 1 reaches everyone, 1 in 4 a quarter.
     */
    public static boolean checkPriority(int rank, int total) {
        // A zero or negative total disables the check and also avoids a modulo by zero.
        if (total <= 0) {
            return false;
        }
        String deviceId = DeviceInfo.getDeviceId();
        // A null id hashes as the empty string, so all such devices share one bucket. The
        // remainder lies between -(total-1) and total-1, and abs maps it to 0..total-1. For
        // example, rank 1 of 4 passes only bucket 0, while a rank of total or more passes every
        // device.
        int bucket = Math.abs((deviceId == null ? "" : deviceId).hashCode() % total);
        return bucket < rank;
    }

    /**
     * The pick is blocked by its black list: allowed only when none of those packages ("||"
     * separated) is installed.
     */
    public static boolean checkPackage(String blackList) {
        // A single installed package from the list is enough to block.
        for (String pkg : GameUiUtils.splitToList(blackList)) {
            if (PackageUtils.isInstalled(GameBoxManager.getAppContext(), pkg)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否可以进行push应用卡片提示
     */
    public static boolean canShowPushAppCard() {
        Context context = GameBoxManager.getAppContext();

        // 云配参数
        String strCloudValue = CloudConfig.getString("switch",
                "game_box_single_user_app_push_x_day_show_y_time", "");
        // The first two values are the window length in days and the maximum count. With fewer
        // than two values, both fall back to 1, which means one card per day.
        List<Integer> list = GameUiUtils.splitToIntList(strCloudValue);
        int cloudDay = 1;
        int cloudMaxCount = 1;
        if (list.size() >= 2) {
            cloudDay = list.get(0);
            cloudMaxCount = list.get(1);
        }

        // 是否跨天了
        long timeCurrent = System.currentTimeMillis();
        long timeDay = GameBoxPrefs.getInstance(context).getPushAppCardDay();
        // Once at least cloudDay days have passed since the stored start, the start moves to now
        // and the count resets to 0. For example, with cloudDay 3 and a start two days ago,
        // nothing resets.
        int intervalDay = DateDiffUtils.daysBetween(timeDay, timeCurrent);// 连续天数差
        if (intervalDay >= cloudDay) { // 连续x天，利用次数重新计数
            GameBoxPrefs.getInstance(context).setPushAppCardDay(timeCurrent);//刷新利用记录天数
            GameBoxPrefs.getInstance(context).setPushAppCardCount(0);//更新利用次数
        }

        // 利用到是否已经用用完次数
        int curCount = GameBoxPrefs.getInstance(context).getPushAppCardCount();

        GameLog.logActionMatch("GameBoxExitGameMgr.isCanShowPushAppCard  cloudDay:"
                + cloudDay + "  cloudMaxCount:" + cloudMaxCount
                + "  curCount:" + curCount + "  cloudMaxCount:" + cloudMaxCount);

        // True while the count is below the maximum. With a maximum of 1, a count of 0 allows a
        // card and a count of 1 blocks cards until the window resets.
        return curCount < cloudMaxCount;
    }

    /**
     * 是否可以进行节日应用卡片提示
     */
    public static boolean canShowFestivalAppCard(int cloudDay, int cloudMaxCount) {
        // Same windowed quota as canShowPushAppCard, but with its own stored day and count, and
        // with the window and maximum supplied by the caller.
        Context context = GameBoxManager.getAppContext();

        // 是否跨天了
        long timeCurrent = System.currentTimeMillis();
        long timeDay = GameBoxPrefs.getInstance(context).getFestivalAppCardDay();
        int intervalDay = DateDiffUtils.daysBetween(timeDay, timeCurrent);// 连续天数差
        boolean isNewDay = intervalDay >= cloudDay;  // 连续x天，利用次数重新计数
        if (isNewDay) {
            GameBoxPrefs.getInstance(context).setFestivalAppCardDay(timeCurrent);//刷新利用记录天数
            GameBoxPrefs.getInstance(context).setFestivalAppCardCount(0); //重置利用次数
        }

        // 利用到是否已经用用完次数
        int curCount = GameBoxPrefs.getInstance(context).getFestivalAppCardCount();
        boolean bResult = curCount < cloudMaxCount;

        GameLog.logActionMatch("GameBoxExitGameMgr.isCanShowFestivalAppCard  cloudDay:"
                + cloudDay + "  cloudMaxCount:" + cloudMaxCount
                + "  curCount:" + curCount + "  cloudMaxCount:" + cloudMaxCount);
        return bResult;
    }

    /**
     * 节日应用卡片是否对应的图片资源是否准备好
     */
    public static boolean isFestivalPicturePrepared(String strUrl) {
        boolean cloudFlag = CloudConfig.getBoolean("switch",
                "gamebox_festival_isload", false);
        boolean isPicturePrepared = GameUiUtils.getInstance().isIconCached(strUrl);
        // When the cloud flag is true, the card is allowed even if the image for strUrl is not
        // cached yet.
        boolean bResult = cloudFlag || isPicturePrepared;
        GameLog.logActionMatch("GameBoxExitGameMgr.isFestivalAppCardPicturePrepare  canShow:"
                + bResult + "   cloudCtrl:" + cloudFlag
                + "  isPicturePrepare:" + isPicturePrepared +
               "  url:" + strUrl);
        return bResult;
    }


}
