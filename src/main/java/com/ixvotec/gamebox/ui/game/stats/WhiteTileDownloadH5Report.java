/*
 * Builds one gamesdk_whitetiledownloadH5 record from the caller's process and package name. It
 * then adds the product id and network type, both derived through the GameBoxManager singleton.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 下载H5 action:gamesdk_whitetiledownloadH5
 * process(byte)：下载过程
 * pkname(String)：包名
 * product(byte)：productId
 * network(byte)：网络类型
 *
 */
public class WhiteTileDownloadH5Report extends com.ixvotec.gamebox.report.BaseReport {

    public WhiteTileDownloadH5Report() {
        super("gamesdk_whitetiledownloadH5");
        init();
    }

    public static WhiteTileDownloadH5Report create(byte process, String pkname) {
        WhiteTileDownloadH5Report whiteTileDownloadH5Report = new WhiteTileDownloadH5Report();
        whiteTileDownloadH5Report.putByte("process", process);
        whiteTileDownloadH5Report.putString("pkname", pkname);
        // Integer.parseInt throws NumberFormatException on a non-numeric product id, and the byte
        // cast wraps values above 127, so 128 is sent as -128.
        whiteTileDownloadH5Report.putByte("product", (byte)Integer.parseInt(
                GameBoxManager.getInstance().getKinfocProductId()));
        whiteTileDownloadH5Report.putByte("network", (byte)ConnectivityUtil.getNetworkType(GameBoxManager.getInstance().getContext()));

        return whiteTileDownloadH5Report;
    }

}
