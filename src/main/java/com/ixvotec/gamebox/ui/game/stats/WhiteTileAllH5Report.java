/*
 * Builds one gamesdk_whitetileallH5 record from the caller's page and first-play values. It adds
 * the current network type, obtained through ConnectivityUtil with the GameBoxManager context.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * action:gamesdk_whitetileallH5
 * page(byte)：页面
 * firstplay(byte)：是否首次
 * network(byte)：网络类型
 *
 */
public class WhiteTileAllH5Report extends com.ixvotec.gamebox.report.BaseReport {

    public WhiteTileAllH5Report() {
        super("gamesdk_whitetileallH5");
        init();
    }

    public static WhiteTileAllH5Report create(byte page, byte firstplay) {
        WhiteTileAllH5Report whiteTileAllH5Report = new WhiteTileAllH5Report();
        whiteTileAllH5Report.putByte("page", page);
        whiteTileAllH5Report.putByte("firstplay", firstplay);
        // The network type is cast to byte, which keeps only its low eight bits.
        whiteTileAllH5Report.putByte("network", (byte)ConnectivityUtil.getNetworkType(GameBoxManager.getInstance().getContext()));

        return whiteTileAllH5Report;
    }
}
