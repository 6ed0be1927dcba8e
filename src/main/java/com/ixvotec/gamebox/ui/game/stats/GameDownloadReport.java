/*
 * Assembles one gamesdk_gamedownload record from the caller's process, package name and type. It
 * then adds the product id and the current network type, both looked up through the GameBoxManager
 * singleton.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 下载游戏 action:gamesdk_gamedownload
 * process(byte)：下载过程
 * pkname(String)：包名
 * type0(byte)：类型
 * product(byte)：productId
 * net(byte)：网络类型
 *
 */
public class GameDownloadReport extends com.ixvotec.gamebox.report.BaseReport {

    public GameDownloadReport() {
        super("gamesdk_gamedownload");
    }

    public static GameDownloadReport create(byte process, String pkname, byte type) {
        GameDownloadReport gameDownloadReport = new GameDownloadReport();
        gameDownloadReport.putByte("process", process);
        gameDownloadReport.putString("pkname", pkname);
        gameDownloadReport.putByte("type0", type);
        // Integer.parseInt throws NumberFormatException if the product id is not a decimal
        // integer. The byte cast keeps only the low eight bits, so 200 is sent as -56.
        gameDownloadReport.putByte("product", (byte)Integer.parseInt(GameBoxManager.getInstance().getKinfocProductId()));
        gameDownloadReport.putByte("net", (byte)ConnectivityUtil.getNetworkType(GameBoxManager.getInstance().getContext()));

        return gameDownloadReport;
    }
}
