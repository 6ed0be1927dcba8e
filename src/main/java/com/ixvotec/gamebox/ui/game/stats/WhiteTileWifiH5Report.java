/*
 * Builds one gamesdk_whitetilewifiH5 record from the seven caller values plus the network type,
 * looked up through ConnectivityUtil with the GameBoxManager context.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * action:gamesdk_whitetilewifiH5
 * page(byte)：页面
 * action(byte)：行为
 * firstplay(byte)：是否首次
 * entrance(byte)：入口
 * mode(byte)：显示模式
 * playtime(int)：播放时间
 * installtime(int)：安装时间
 * network(byte)：网络类型
 *
 */
public class WhiteTileWifiH5Report extends com.ixvotec.gamebox.report.BaseReport {

    public WhiteTileWifiH5Report() {
        super("gamesdk_whitetilewifiH5");
    }

    /**
     * playtime and installtime are the only int keys; the other five arguments and the network
     * type are bytes. The put calls run in a different order than the parameters, so match each
     * key by argument name, not by position.
     */
    public static WhiteTileWifiH5Report create(byte page, byte action, byte firstplay, byte entrance,
            byte mode, int playtime, int installtime) {
        WhiteTileWifiH5Report whiteTileWifiH5Report = new WhiteTileWifiH5Report();
        whiteTileWifiH5Report.putByte("page", page);
        whiteTileWifiH5Report.putByte("action", action);
        whiteTileWifiH5Report.putByte("mode", mode);
        whiteTileWifiH5Report.putInt("playtime", playtime);
        whiteTileWifiH5Report.putByte("firstplay", firstplay);
        whiteTileWifiH5Report.putInt("installtime", installtime);
        whiteTileWifiH5Report.putByte("entrance", entrance);
        whiteTileWifiH5Report.putByte("network", (byte)ConnectivityUtil.getNetworkType(GameBoxManager.getInstance().getContext()));

        return whiteTileWifiH5Report;
    }
}
