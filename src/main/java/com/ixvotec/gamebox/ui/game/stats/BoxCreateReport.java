/*
 * Builds one gamesdk_boxcreat record. The static create factory passes each argument to a private
 * setter that writes it under its report key. It then fills the product key itself from the
 * GameBoxManager singleton, so callers never supply it.
 */
package com.ixvotec.gamebox.ui.game.stats;

import com.ixvotec.gamebox.core.GameBoxManager;

/**
 * 盒子创建统计 action:gamesdk_boxcreat
 * source0(int)：来源
 * success(int)：是否成功
 * reservedC/reservedD/reservedE：预留字段，不上报
 * permitted(int)
 * launcher(String)：启动器
 * product(String)：产品id
 */
public class BoxCreateReport extends com.ixvotec.gamebox.report.BaseReport {

    public BoxCreateReport(String tableName) {
        super(tableName);
    }

    /**
     * This factory always uses the table name gamesdk_boxcreat. The public constructor accepts any
     * table name and writes no keys.
     */
    public static BoxCreateReport create(int source, int success, int reservedC, int reservedD, int reservedE, int permitted, String launcher) {
        BoxCreateReport boxCreateReport = new BoxCreateReport("gamesdk_boxcreat");

        boxCreateReport.setSource(source);
        boxCreateReport.setSuccess(success);
        boxCreateReport.reservedC(reservedC);
        boxCreateReport.reservedD(reservedD);
        boxCreateReport.reservedE(reservedE);
        boxCreateReport.setPermitted(permitted);
        boxCreateReport.setLauncher(launcher);
        // The product id is written here as a String, unlike the download and start reports, which
        // parse it to a byte.
        boxCreateReport.setProduct(GameBoxManager.getInstance().getKinfocProductId());

        return boxCreateReport;
    }

    private void setSource(int source) {
        putInt("source0", source);
    }

    private void setSuccess(int success) {
        putInt("success", success);
    }

    private void reservedC(int reservedC){}

    private void reservedD(int reservedD){}

    private void reservedE(int reservedE){}

    private void setPermitted(int permitted) {
        putInt("permitted", permitted);
    }

    private void setLauncher(String launcher) {
        putString("launcher", launcher);
    }

    public void setProduct(String product) {
        putString("product", product);
    }
}
