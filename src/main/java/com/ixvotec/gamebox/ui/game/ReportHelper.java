/*
 * Collects the reports of the box window, its dialogs and the web game page. Interface, popup and
 * icon-state rows go through their own report classes. The rest are generic rows built by
 * GameReporter.send, which adds the product id, so each of these methods only maps its arguments
 * onto a table's column names.
 */
package com.ixvotec.gamebox.ui.game;

import com.ixvotec.gamebox.ui.game.stats.BoxCreateReport;
import com.ixvotec.gamebox.ui.game.stats.InterfaceReport;
import com.ixvotec.gamebox.ui.game.stats.PopupReport;

/**
 * Reports of the box window, its dialogs and the web game page, sent through the report channel.
 */
public class ReportHelper {

    /**
     * Opening the box: the interface table's row.
     */
    public static void reportEnter(int reservedA, int source0, int reservedC, int reservedD, int num, int reservedF,
                                   int reservedG, String reservedH, String finalClick, int isFirst, int showTime,
                                   int reservedJ, int reservedK, int reservedL, int reservedM, String reservedI,
                                   int reservedN, int reservedO, int times, String product) {
        // All twenty arguments pass to InterfaceReport.create in the same order, and the product
        // used is the caller's, not the one send would add.
        InterfaceReport.create(reservedA, source0, reservedC, reservedD, num, reservedF, reservedG, reservedH,
                finalClick, isFirst, showTime, reservedJ, reservedK, reservedL, reservedM, reservedI, reservedN,
                reservedO, times, product).report();
    }

    /**
     * A button of a popup (e.g. the create-shortcut dialog, source 8).
     */
    public static void reportAction(int source, int button) {
        // Only source and button carry values; the other popup columns go as 0 or an empty string,
        // and both ints are cut down to a byte.
        PopupReport.create((byte) source, (byte) 0, (byte) 0, "", (byte) 0, 0, 0, (byte) button).report();
    }

    /**
     * The box's home-screen icon: its source and state.
     */
    public static void reportIconState(int source, int state) {
        // The columns after source and state are sent as 0 and an empty string.
        BoxCreateReport.create(source, state, 0, 0, 0, 0, "").report();
    }

    public static void reportBoostEnabled(int source) {
        GameReporter.send("gamesdk_boostenabled", "source0", source);
    }

    public static void reportGuideState(int guide, int state) {
        GameReporter.send("gamesdk_guide", "guide", guide, "state", state);
    }

    public static void reportLaunch(int page, int action, int startType, int source, int fetchCount, int mode) {
        // startType goes into the isfirst column and fetchCount into times.
        GameReporter.send("gamesdk_launch", "page", page, "action", action, "isfirst", startType, "source0", source,
                "times", fetchCount, "mode", mode);
    }

    public static void reportTabStats(int source, int gameCount, String tab, int startType, int showTime, int times,
                                      int currentTab) {
        // gameCount goes out as num, startType as isfirst and currentTab as current.
        GameReporter.send("gamesdk_tabstats", "source0", source, "num", gameCount, "tab", tab, "isfirst", startType,
                "showtime", showTime, "times", times, "current", currentTab);
    }

    public static void reportOpenSource(int url, int action, String pkg, int type) {
        GameReporter.send("gamesdk_opensource", "url", url, "action", action, "pkname", pkg, "type", type);
    }

    public static void reportLoadTime(int appCount, int reserved, int launchType, int application, int create,
                                      int start, int resume, int windowFocus, int layout, int show, int activity,
                                      int all) {
        // Short column names are used: appCount as num, launchType as type and windowFocus as
        // focus.
        GameReporter.send("gamesdk_loadtime", "num", appCount, "type", launchType, "application", application,
                "create", create, "start", start, "resume", resume, "focus", windowFocus, "layout", layout,
                "show", show, "activity", activity, "all", all);
    }

    /**
     * A page's event, e.g. the recommend-boost page's back and boost buttons.
     */
    public static void reportEvent(int page, int action) {
        GameReporter.send("gamesdk_pageaction", "page", page, "action", action);
    }

    /**
     * An event of the web game page: source, event id, game, page state and time spent.
     */
    public static void report(int source, int event, String appName, String pkg, int status, long duration) {
        // duration is a long and is sent as its decimal text.
        GameReporter.send("gamesdk_webgame", "source0", source, "event", event, "appname", appName, "pkname", pkg,
                "status", status, "duration", duration);
    }

    /**
     * A push message opened in the web game page.
     */
    public static void report(String appName, String pkg, int a, int b, int c, int d, int e, String pushId,
                              int eventId) {
        // The five ints go out as value1 to value5, in order.
        GameReporter.send("gamesdk_push", "appname", appName, "pkname", pkg, "value1", a, "value2", b, "value3", c,
                "value4", d, "value5", e, "pushid", pushId, "eventid", eventId);
    }

    /**
     * The web game page failed to load for a game-center source.
     */
    public static void report() {
        // The row has no columns of its own, only the product id that send adds.
        GameReporter.send("gamesdk_webgame_error");
    }
}
