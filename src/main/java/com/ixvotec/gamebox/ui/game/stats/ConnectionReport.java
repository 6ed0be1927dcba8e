/*
 * Describes one gamesdk_connection record whose chainable setters each write one key and return
 * the same instance. The constructor first writes defaults so that ispreload, request, postid and
 * remark always hold a value. create then overwrites all four and adds product.
 */
package com.ixvotec.gamebox.ui.game.stats;

/**
 * 连接统计 gamesdk_connection
 * ispreload(int)：是否预加载
 * request(int)：发起请求
 * postid(int)
 * remark(String)：备注字段
 * product(String)：产品id
 */
public class ConnectionReport extends com.ixvotec.gamebox.report.BaseReport {

    public ConnectionReport() {
        super("gamesdk_connection");
        setDefaults();
    }

    @Override
    public void setDefaults() {
        setPreload(0);
        setRequest(0);
        setPostId(0);
        setRemark("");
    }

    public ConnectionReport setPreload(int preload) {
        putInt("ispreload", preload);
        return this;
    }

    public ConnectionReport setRequest(int request) {
        putInt("request", request);
        return this;
    }

    public ConnectionReport setPostId(int postid) {
        putInt("postid", postid);
        return this;
    }

    public ConnectionReport setRemark(String remark) {
        putString("remark", remark);
        return this;
    }

    public ConnectionReport setProduct(String product) {
        putString("product", product);
        return this;
    }

    public static ConnectionReport create(int preload, int request, int postid, String remark, String product) {

        return new ConnectionReport()
                .setPreload(preload)
                .setRequest(request)
                .setPostId(postid)
                .setRemark(remark)
                .setProduct(product);
    }
}
