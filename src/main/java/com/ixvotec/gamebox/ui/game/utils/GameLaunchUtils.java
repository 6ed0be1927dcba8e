/*
 * Static helpers that send game report tasks, supply ad position IDs and open a game from an
 * AdData. Each report method makes a GameReportTask.Builder from act, subAct and
 * ReportSession.current(), sets extra only when it is non-empty, attaches one item or a list and
 * runs execute(). The main and game-center position IDs are read lazily from manifest meta-data
 * through GameBoxManager and cached in static fields.
 */
package com.ixvotec.gamebox.ui.game.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.GameReportTask;
import com.ixvotec.gamebox.ui.report.ReportSession;
import com.ixvotec.gamebox.util.DebugConfig;

import java.util.ArrayList;
import java.util.List;
import com.ixvotec.gamebox.core.GameBoxPrefs;

public class GameLaunchUtils {

    //jump webview tag prefix
    public static String webViewTagPrefix = "gamebox_html5_webview:";

    /**
     * Null until the matching getter first runs; after that they hold either the meta-data value
     * or the release default.
     */
    private static String mainPosId;    //meta-data,GAMEBOX_MAIN_POS_ID
    private static String gameCenterPosId;    //meta-data,GAMEBOX_GAME_CENTER_POS_ID

    private GameLaunchUtils() {}

    /**
     * Nothing is sent for a null or empty list, and null entries are skipped, so a list of only
     * nulls still sends a task with no items.
     */
    public static void reportAdList(List<AdData> adList, String act, int subAct, String extra) {
        if(adList == null || adList.isEmpty()) return;

        GameReportTask.Builder builder = GameReportTask.Builder.create(act, subAct, ReportSession.current());
        if(!TextUtils.isEmpty(extra)) {
            builder.setExtra(extra);
        }

        List<GameReportTask.Item> itemList = new ArrayList<>();
        for (AdData adData : adList) {
            if(adData != null) {
                itemList.add(adData.toReportItem());
            }
        }
        GameReportTask svcTask = new GameReportTask();
        svcTask.setItems(itemList, builder);
        svcTask.execute();
    }

    /**
     * Copies the non-null items into a new list, so the caller's list is not passed to the task.
     */
    public static void reportItemList(List<GameReportTask.Item> detailItemList, String act, int subAct, String extra) {
        if(detailItemList == null || detailItemList.isEmpty()) return;

        GameReportTask.Builder builder = GameReportTask.Builder.create(act, subAct, ReportSession.current());
        if(!TextUtils.isEmpty(extra)) {
            builder.setExtra(extra);
        }

        List<GameReportTask.Item> itemList = new ArrayList<>();
        for (GameReportTask.Item detailItem : detailItemList) {
            if(detailItem != null) {
                itemList.add(detailItem);
            }
        }
        GameReportTask svcTask = new GameReportTask();
        svcTask.setItems(itemList, builder);
        svcTask.execute();
    }

    public static void reportAd(AdData data, String act, int subAct, String extra) {
        // Unlike reportItem, this also returns early when act is empty, so nothing is reported
        // without an action.
        if(data == null || TextUtils.isEmpty(act)) return;

        GameReportTask.Builder builder = GameReportTask.Builder.create(act, subAct, ReportSession.current());
        if(!TextUtils.isEmpty(extra)) {
            builder.setExtra(extra);
        }
        GameReportTask.Item detailItem = data.toReportItem();
        GameReportTask svcTask = new GameReportTask();
        svcTask.setItem(detailItem, builder);
        svcTask.execute();
    }

    public static void reportItem(GameReportTask.Item detailItem, String act, int subAct, String extra) {
        if(detailItem == null) return;

        GameReportTask.Builder builder = GameReportTask.Builder.create(act, subAct, ReportSession.current());
        if(!TextUtils.isEmpty(extra)) {
            builder.setExtra(extra);
        }
        GameReportTask svcTask = new GameReportTask();
        svcTask.setItem(detailItem, builder);
        svcTask.execute();
    }

    /**
     * get enter position game add count
     */
    public static int getAddCount(int enterPos) {

        // Reads the per-position count stored in GameBoxPrefs for this enter position.
        return GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getPageCount(enterPos);
    }


    public static String getMainPosId() {
        // The first call reads the meta-data; if it is missing, a debug build throws and a release
        // build caches a fixed default, so later calls do not read it again.
        if (mainPosId == null) {
            mainPosId = GameBoxManager.getInstance().getMetaData(GameBoxManager.AuthorityConfig.KEY_MAIN_POS_ID);
            if (mainPosId == null) {
                if (DebugConfig.DEBUG) {
                    throw new RuntimeException("meta-data GAMEBOX_MAIN_POS_ID is null");
                } else {
                    mainPosId = "15000";
                }
            }
        }

        return mainPosId;
    }

    public static String getGameCenterPosId() {
        // Same lazy pattern as getMainPosId: debug builds throw on missing meta-data and release
        // builds cache a fixed default.
        if (gameCenterPosId == null) {
            gameCenterPosId = GameBoxManager.getInstance().getMetaData(GameBoxManager.AuthorityConfig.KEY_GAME_CENTER_POS_ID);
            if (gameCenterPosId == null) {
                if (DebugConfig.DEBUG) {
                    throw new RuntimeException("meta-data GAMEBOX_GAME_CENTER_POS_ID is null");
                } else {
                    gameCenterPosId = "110101";
                }
            }
        }

        return gameCenterPosId;
    }

    /**
     * These two IDs are fixed and do not come from meta-data.
     */
    public static String getSubPosId() {
        return "110105";
    }

    public static String getAltPosId() {
        return "110104";
    }

    /**
     * opens the game as an app or through GameUiUtils, then reports the click
     */
    public static void jumpToGame(Context ctx, String from, AdData adData, String pkgName, boolean isCancel) {
        // Does nothing unless ctx is an Activity and adData is non-null; an installed game opens
        // by package name, otherwise GameUiUtils.openAd handles it.
        if((ctx instanceof Activity) && adData != null) {

            if(adData.isInstalled()) {
                PackageUtils.openApp(ctx, adData.getPackageName());
            } else {
                GameUiUtils.openAd(ctx, adData, from, "g");
            }

            // Reported after either branch with subAct 60 and pkgName as extra; an empty from
            // still opens the game but sends no report.
            reportAd(adData, from, 60, pkgName);
        }
    }

    public interface StringCallback {
        void onResult(String val);
    }
}
