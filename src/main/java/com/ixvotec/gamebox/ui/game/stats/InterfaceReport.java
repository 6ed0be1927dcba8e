/*
 * Builds gamesdk_interface records through two factories that write the same eight keys. create
 * takes the full positional argument list, routes each value to a private setter and fixes detail
 * at 0xff. createBrief takes only the reported values and lets the caller choose detail. Both read
 * product from the GameBoxManager singleton. Many adjacent parameters in create share a type, so a
 * shifted argument still compiles but lands in the wrong key or in an empty reserved setter.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 界面统计 action:gamesdk_interface
 * source0(int)：来源
 * num(int)：数量
 * finalclick(String)：最后点击项
 * isFirst(int)：是否首次
 * showtime(int)：展示时间
 * times(int)：次数
 * product(String)：产品id
 * detail(int)
 * 其余 reserved 参数为预留字段，不上报
 *
 */

public class InterfaceReport extends com.ixvotec.gamebox.report.BaseReport {

    public InterfaceReport(String tableName) {
        super(tableName);
    }

    /**
     * Arguments are handled in call order. Only source0, num, finalClick, isFirst, showTime and
     * times reach the record. times is written with putInt directly because it has no setter.
     */
    public static InterfaceReport create(int reservedA, int source0, int reservedC, int reservedD,
            int num, int reservedF, int reservedG, String reservedH, String finalClick, int isFirst,
            int showTime, int reservedJ, int reservedK, int reservedL, int reservedM,
            String reservedI, int reservedN, int reservedO, int times, String product) {

        InterfaceReport interfaceReport = new InterfaceReport("gamesdk_interface");

        interfaceReport.reservedA(reservedA);
        interfaceReport.setSource(source0);
        interfaceReport.reservedC(reservedC);
        interfaceReport.reservedD(reservedD);
        interfaceReport.setNum(num);
        interfaceReport.reservedF(reservedF);
        interfaceReport.reservedG(reservedG);
        interfaceReport.reservedGString(reservedH);
        interfaceReport.setFinalClick(finalClick);
        interfaceReport.setIsFirst(isFirst);
        interfaceReport.setShowTime(showTime);
        interfaceReport.reservedJ(reservedJ);
        interfaceReport.reservedK(reservedK);
        interfaceReport.reservedL(reservedL);
        interfaceReport.reservedM(reservedM);
        interfaceReport.reservedIString(reservedI);
        interfaceReport.reservedN(reservedN);
        interfaceReport.reservedO(reservedO);
        interfaceReport.putInt("times", times);

        interfaceReport.setProduct(GameBoxManager.getInstance().getKinfocProductId());
        // 0xff is the int 255, a fixed value here. createBrief instead writes whatever detail its
        // caller passes.
        interfaceReport.setDetail(0xff);

        return interfaceReport;
    }

    /**
     * Needs seven arguments instead of twenty and writes the same eight keys as create, with
     * detail taken from the caller.
     */
    public static InterfaceReport createBrief(int source0, int num, String finalClick, int isFirst,
            int showTime, int times, int detail) {
        InterfaceReport interfaceReport = new InterfaceReport("gamesdk_interface");

        interfaceReport.setSource(source0);
        interfaceReport.setNum(num);
        interfaceReport.setIsFirst(isFirst);
        interfaceReport.setShowTime(showTime);
        interfaceReport.setFinalClick(finalClick);
        interfaceReport.putInt("times", times);

        interfaceReport.setProduct(GameBoxManager.getInstance().getKinfocProductId());
        interfaceReport.setDetail(detail);

        return interfaceReport;
    }

    private void reservedA(int reservedA) {

    }

    private void setSource(int source0) {
        putInt("source0", source0);
    }

    private void reservedC(int reservedC) {

    }

    private void reservedD(int reservedD) {

    }

    private void setNum(int num) {
        putInt("num", num);
    }

    private void reservedF(int reservedF) {

    }

    private void reservedG(int reservedG) {

    }

    private void reservedGString(String reservedH) {

    }

    private void setFinalClick(String finalClick) {
        putString("finalclick", finalClick);
    }

    private void setIsFirst(int isFirst) {
        putInt("isFirst", isFirst);
    }

    private void setShowTime(int showTime) {
        putInt("showtime", showTime);
    }

    private void reservedJ(int reservedJ) {

    }

    private void reservedK(int reservedK) {

    }

    private void reservedL(int reservedL) {

    }

    private void reservedM(int reservedM) {

    }

    private void reservedIString(String reservedI) {

    }

    private void reservedN(int reservedN) {

    }

    private void reservedO(int reservedO) {

    }

    /**
     * Public, unlike the other setters, so a caller can replace the product id that both factories
     * fill in.
     */
    public void setProduct(String product) {
        putString("product", product);
    }

    private void setDetail(int detail) {
        putInt("detail", detail);
    }
}
