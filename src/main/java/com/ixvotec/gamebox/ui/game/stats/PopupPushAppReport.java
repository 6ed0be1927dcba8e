/*
 * Builds one gamesdk_popup_pushapp record, and the private constructor leaves create as the only
 * way to build one. Unlike the other reports, the caller supplies product directly as a byte
 * instead of it being read from GameBoxManager.
 */
package com.ixvotec.gamebox.ui.game.stats;

/**
 * 推送app弹窗统计 gamesdk_popup_pushapp
 * source0(byte)：来源
 * button_click(byte)：点击方式
 * pkgname(string)：包名
 * product(byte)：产品id
 *
 */
public class PopupPushAppReport extends com.ixvotec.gamebox.report.BaseReport {

    private PopupPushAppReport() {
        super("gamesdk_popup_pushapp");
    }

    public static PopupPushAppReport create(byte source0, byte buttonClick, String pkgName, byte product) {
        PopupPushAppReport report = new PopupPushAppReport();

        report.putByte("source0", source0);
        report.putByte("button_click", buttonClick);
        report.putString("pkgname", pkgName);
        report.putByte("product", product);
        return report;
    }
}
