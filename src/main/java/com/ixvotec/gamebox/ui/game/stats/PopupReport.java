/*
 * Builds gamesdk_popup records whose only written keys are source0, button_click and product, the
 * last read from the GameBoxManager singleton. createFull routes every argument to a public
 * setter, but each reserved setter has an empty body. create forwards to createFull with zero for
 * the six trailing arguments. createSimple skips the reserved values altogether and produces the
 * same three keys.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 弹窗统计 action:gamesdk_popup
 * source0(byte)：来源
 * button_click(byte)：点击位置
 * product(String)：产品id
 * 其余 reserved 参数为预留字段，不上报
 *
 */
public class PopupReport extends com.ixvotec.gamebox.report.BaseReport {

    public PopupReport(String tableName) {
        super(tableName);
    }

    /**
     * Writes the same keys as createSimple(source0, buttonClick), since every other argument ends
     * in an empty setter.
     */
    public static PopupReport create(byte source0, byte reservedE, byte reservedB, String reservedF,
            byte reservedC, int reservedA, int reservedB2, byte buttonClick) {

        // The casts are needed because createFull declares short and byte parameters, and a bare
        // int literal 0 does not convert to them in a method call.
        return createFull(source0, reservedE, reservedB, reservedF, reservedC, reservedA, reservedB2,
                buttonClick, (short)0, (short)0, 0, (byte)0, (byte)0, 0);
    }

    /**
     * Of the fourteen positional arguments, only the first and the eighth are written. Both are
     * bytes, so swapping them compiles but reports the wrong source or click.
     */
    public static PopupReport createFull(byte source0, byte reservedE, byte reservedB, String reservedF,
            byte reservedC, int reservedA, int reservedB2, byte buttonClick, short reservedShortA,
            short reservedShortB, int reservedC2, byte reservedF2, byte reservedPIcon, int reservedAgram) {

        PopupReport report = new PopupReport("gamesdk_popup");

        report.setSource(source0);
        report.reservedByteE(reservedE);
        report.reservedByteB(reservedB);
        report.reservedFString(reservedF);
        report.reservedByteC(reservedC);
        report.reservedIntA(reservedA);
        report.reservedIntB(reservedB2);
        report.setButtonClick(buttonClick);
        report.reservedShortA(reservedShortA);
        report.reservedShortB(reservedShortB);
        report.reservedIntC(reservedC2);
        report.reservedByteF(reservedF2);

        report.setProduct(GameBoxManager.getInstance().getKinfocProductId());

        return report;
    }

    public static PopupReport createSimple(byte source0, byte buttonClick) {
        PopupReport report = new PopupReport("gamesdk_popup");

        report.setSource(source0);
        report.setButtonClick(buttonClick);
        report.setProduct(GameBoxManager.getInstance().getKinfocProductId());

        return report;
    }

    public void setSource(byte source0) {
        putByte("source0", source0);
    }

    public void reservedByteB(byte reservedB) {

    }

    public void reservedFString(String reservedF) {

    }

    public void reservedByteC(byte reservedC) {

    }

    public void reservedIntA(int reservedA) {

    }

    public void reservedIntB(int reservedB) {

    }

    public void setButtonClick(byte buttonClick) {
        putByte("button_click", buttonClick);
    }

    public void reservedShortA(short reservedShortA) {

    }

    public void reservedShortB(short reservedShortB) {

    }

    public void reservedIntC(int reservedC) {

    }

    public void reservedByteE(byte reservedE) {

    }

    public void reservedByteF(byte reservedF) {

    }

    public void setProduct(String product) {
        putString("product", product);
    }
}
