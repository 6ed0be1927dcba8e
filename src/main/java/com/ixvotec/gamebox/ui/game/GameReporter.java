/*
 * Turns game box events into report rows and sends them. Events that have a report class of their
 * own (picks items, H5 pages and download stages) are built and sent through that class. All other
 * events go through send, which fills a generic BaseReport for a named table from alternating keys
 * and values and then adds the product id. The host's ReportProxy is only stored here and handed
 * back by getReportProxy.
 */
package com.ixvotec.gamebox.ui.game;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.report.BaseReport;
import com.ixvotec.gamebox.sdk.GameBoxAgent;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.stats.GameDownloadReport;
import com.ixvotec.gamebox.ui.game.stats.GameStartReport;
import com.ixvotec.gamebox.ui.game.stats.TabShowReport;
import com.ixvotec.gamebox.ui.game.stats.WhiteTileAllH5Report;
import com.ixvotec.gamebox.ui.game.stats.WhiteTileDownloadH5Report;
import com.ixvotec.gamebox.ui.game.stats.WhiteTileWifiH5Report;

/**
 * Reports of the games, picks, float ball and H5 games. Each becomes a row of its table and goes
 * out through the report channel; the host's ReportProxy, when set, receives them.
 */
public class GameReporter {
    /**
     * Static, so one proxy serves the whole process; it stays null until setReportProxy is called,
     * and a later call replaces it.
     */
    private static GameBoxAgent.ReportProxy reportProxy;

    public static void setReportProxy(GameBoxAgent.ReportProxy proxy) {
        reportProxy = proxy;
    }

    public static GameBoxAgent.ReportProxy getReportProxy() {
        return reportProxy;
    }

    /**
     * A row of a table without a class of its own: keys and values alternate.
     */
    static void send(String table, Object... keysAndValues) {
        BaseReport report = new BaseReport(table);
        // Keys sit at even indexes, each followed by its value; a trailing key with no value is
        // dropped, so send(t, "a", 1, "b") writes only a=1. Every key must be a String or the cast
        // throws, and values pass through String.valueOf, so a null value becomes the text "null".
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            report.putString((String) keysAndValues[i], String.valueOf(keysAndValues[i + 1]));
        }
        // Every generic row carries the product id, added after the caller's pairs.
        report.putString("product", GameBoxManager.getInstance().getKinfocProductId());
        report.report();
    }

    /**
     * An action on a picks item (shown, clicked, ...), with the item, its position and the list it
     * was in.
     */
    public static void report(int action, AdData ad, String position, int loadType, int showType, int browseTime,
                              String source) {
        // The byte casts keep only the low 8 bits, so action, load type, show type and network
        // type must fit in -128..127; an action of 200 would arrive as -56. The network type is
        // read at the moment of reporting.
        TabShowReport report = new TabShowReport().setAction((byte) action).setArea(position)
                .setSite(source).setLoadType((byte) loadType).setAppShowType((byte) showType)
                .setBrowseTime(browseTime)
                .setNetwork((byte) ConnectivityUtil.getNetworkType(GameBoxManager.getAppContext()));
        // Without an item, the row goes out with no name, package or resource type.
        if (ad != null) {
            report.setAppName(ad.getTitle()).setPackage(ad.getPackageName()).setResType((byte) ad.getAdType());
        }
        report.report();
    }

    public static void reportAdEvent(int page, int action, AdData ad, String position, int site, int a, int b,
                                     String source) {
        // A null item reports an empty package instead of throwing.
        send("gamesdk_adevent", "page", page, "action", action, "package", ad == null ? "" : ad.getPackageName(),
                "position", position, "site", site, "value1", a, "value2", b, "source", source);
    }

    public static void report(int page, int action, String pkg, String extra) {
        send("gamesdk_pageevent", "page", page, "action", action, "package", pkg, "extra", extra);
    }

    /**
     * An action on the launcher-folder guide.
     */
    public static void report(int action) {
        send("gamesdk_launchguide", "action", action);
    }

    /**
     * A float ball event: shown, tapped, tip.
     */
    public static void report(int type, int action, int percent) {
        send("gamesdk_floatball", "type", type, "action", action, "percent", percent);
    }

    public static void reportClick(int area, int action, int count) {
        send("gamesdk_titleclick", "area", area, "action", action, "count", count);
    }

    public static void reportEvent(int action) {
        send("gamesdk_bannerevent", "action", action);
    }

    public static void reportGame(String pkg, int top, int result) {
        send("gamesdk_game", "pkname", pkg, "top", top, "result", result);
    }

    /**
     * Entering (1) or leaving (2) a game.
     */
    public static void reportGameEvent(String pkg, int event) {
        send("gamesdk_gameevent", "pkname", pkg, "event", event);
    }

    public static void reportGameDuration(int source, String pkg, short minutes) {
        // minutes is a short, so durations above 32767 minutes cannot be passed.
        send("gamesdk_gameduration", "source0", source, "pkname", pkg, "duration", minutes);
    }

    public static void reportItemOperation(String pkg, int operation, int scene) {
        send("gamesdk_itemoperation", "pkname", pkg, "operation", operation, "scene", scene);
    }

    public static void reportMemoryOptimize(long totalMb, long freeKb, long freedKb, int processCount, int target,
                                            int percent, int type, int source) {
        send("gamesdk_memoptimize", "total", totalMb, "free", freeKb, "freed", freedKb, "process", processCount,
                "target", target, "percent", percent, "type", type, "source0", source);
    }

    public static void reportShortcut(int type, boolean created) {
        // The boolean becomes 1 or 0 so that the column stays numeric.
        send("gamesdk_shortcut", "type", type, "created", created ? 1 : 0);
    }

    public static void reportEgretEntrance(int from, int installState, int gameType, String pkg) {
        // The same byte narrowing as in the picks report applies to from, installState and
        // gameType.
        GameStartReport.create((byte) from, (byte) installState, (byte) gameType, pkg).report();
    }

    public static void reportEgretGamePage(int page, int action, int installState, int entrance, int mode,
                                           int playTime, int installTime) {
        WhiteTileWifiH5Report.create((byte) page, (byte) action, (byte) installState, (byte) entrance, (byte) mode,
                playTime, installTime).report();
    }

    public static void reportEgretPageShow(int page, int installState) {
        WhiteTileAllH5Report.create((byte) page, (byte) installState).report();
    }

    public static void reportEgretProcess(int process, String pkg) {
        WhiteTileDownloadH5Report.create((byte) process, pkg).report();
    }

    public static void reportEgretProcessState(int process, String pkg, int installState) {
        GameDownloadReport.create((byte) process, pkg, (byte) installState).report();
    }
}
