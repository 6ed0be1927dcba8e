/*
 * Assembles one gamesdk_gamestart record from the four caller values and adds the product id from
 * the GameBoxManager singleton, stored as a byte.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 启动游戏打点 action:gamesdk_gamestart
 * source0(byte)：来源
 * isfirst(byte)：是否首次
 * gametype(byte)：游戏类型
 * pkname(String)：包名
 * product(byte)：productId
 *
 */
public class GameStartReport extends com.ixvotec.gamebox.report.BaseReport {

    public GameStartReport() {
        super("gamesdk_gamestart");
    }

    public static GameStartReport create(byte source0, byte isfirst, byte gametype, String pkname) {
        GameStartReport gameStartReport = new GameStartReport();
        gameStartReport.putByte("source0", source0);
        gameStartReport.putByte("isfirst", isfirst);
        gameStartReport.putByte("gametype", gametype);
        gameStartReport.putString("pkname", pkname);
        // Parsing throws NumberFormatException on a non-numeric id, and values outside -128..127
        // wrap through the byte cast, so 130 becomes -126.
        gameStartReport.putByte("product", (byte)Integer.parseInt(GameBoxManager.getInstance().getKinfocProductId()));

        return gameStartReport;
    }
}
