/*
 * Describes one gamesdk_tabshow record built by chaining setters, each writing one key and
 * returning the same instance. The constructor calls init and then setDefaults, so every key
 * except product holds a zero or empty value before any caller setter runs. Later setters
 * overwrite those defaults.
 */
package com.ixvotec.gamebox.ui.game.stats;

public class TabShowReport extends com.ixvotec.gamebox.report.BaseReport {

    public TabShowReport() {
        super("gamesdk_tabshow");
        init();
        setDefaults();
    }

    @Override
    public void setDefaults() {
        // Area defaults to the string "0" while the other text keys default to empty strings, and
        // the numeric keys default to zero of their declared width.
        setArea("0");
        setIsNew((byte)0);
        setAppName("");
        setPackage("");
        setSite("");
        setNetwork((byte)0);
        setResType((byte)0);
        setSugType((byte)0);
        setAppId(0);
        setAppShowType((byte)0);
        setAction((byte)0);
        setLoadType((byte)0);
        setBrowseTime(0);
        setPostId(0);
    }

    public TabShowReport setArea(String area) {
        putString("area", area);
        return this;
    }

    public TabShowReport setIsNew(byte isnew) {
        putByte("isnew", isnew);
        return this;
    }

    public TabShowReport setAppName(String appname) {
        putString("appname", appname);
        return this;
    }

    public TabShowReport setPackage(String packageName) {
        putString("package", packageName);
        return this;
    }

    public TabShowReport setSite(String site) {
        putString("site", site);
        return this;
    }

    public TabShowReport setNetwork(byte network) {
        putByte("network", network);
        return this;
    }

    public TabShowReport setResType(byte res_type) {
        putByte("res_type", res_type);
        return this;
    }

    public TabShowReport setSugType(byte sug_type) {
        putByte("sug_type", sug_type);
        return this;
    }

    public TabShowReport setAppId(int appid) {
        putInt("appid", appid);
        return this;
    }

    public TabShowReport setAppShowType(byte app_show_type) {
        putByte("app_show_type", app_show_type);
        return this;
    }

    public TabShowReport setAction(byte action) {
        putByte("action", action);
        return this;
    }

    public TabShowReport setLoadType(byte loadType) {
        putByte("loadtype", loadType);
        return this;
    }

    public TabShowReport setBrowseTime(int browsetime) {
        putInt("browsetime", browsetime);
        return this;
    }

    public TabShowReport setPostId(int postid) {
        putInt("postid", postid);
        return this;
    }

    /**
     * Product is not part of setDefaults, so a record that never calls this carries no product
     * key.
     */
    public TabShowReport setProduct(String product) {
        putString("product", product);
        return this;
    }
}
