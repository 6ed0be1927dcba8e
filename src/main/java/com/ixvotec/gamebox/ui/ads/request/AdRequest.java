/*
 * Holds the settings of one ad request and turns them into the ad server's URI through
 * HttpHelper.ParamsBuilder. The scene and page are fixed at construction. The other values come
 * from the setters, which must be called before getUri to take effect. getUri builds a fresh query
 * on every call.
 */
package com.ixvotec.gamebox.ui.ads.request;

import com.ixvotec.gamebox.ui.request.HttpHelper;

import java.net.URI;

/**
 * One request for a page of ads of a position id (the scene). getUri puts it together with the
 * device's parameters into the ad server's query.
 */
public class AdRequest {
    /**
     * The position id sent as posid.
     */
    public final String scene;
    private final int page;
    /**
     * Not final, unlike page: setAdNum can change the count after construction.
     */
    private int adNum;
    private String requestTag;
    private int lastRequestTime;
    private int protocol;
    private String extra;
    private String channel;
    private int requestMode;
    private int pageStyle;

    public AdRequest(String scene, int page, int adNum) {
        this.scene = scene;
        this.page = page;
        this.adNum = adNum;
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Seconds since the epoch.
     */
    public void setLastRequestTime(int lastRequestTime) {
        this.lastRequestTime = lastRequestTime;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setRequestMode(int requestMode) {
        this.requestMode = requestMode;
    }

    public void setAdNum(int adNum) {
        this.adNum = adNum;
    }

    public void setPageStyle(int pageStyle) {
        this.pageStyle = pageStyle;
    }

    public URI getUri() {
        // The builder starts from the scene as posid. The device parameters it adds are not set in
        // this class.
        HttpHelper.ParamsBuilder builder = HttpHelper.ParamsBuilder.create().setPosid(scene);
        // The numeric parameters are always sent, as 0 when their setter was never called. For
        // example, a request that never calls setProtocol sends pt as 0.
        builder.addPg(page).addAdn(adNum).addParam("pt", protocol).addParam("rm", requestMode)
                .addParam("lrt", lastRequestTime).addParam("pstyle", pageStyle);
        // The string parameters below are added only when they were set, so a null leaves the key
        // out of the query.
        if (requestTag != null) {
            builder.addParam("rtag", requestTag);
        }
        if (extra != null) {
            builder.addParam("ext", extra);
        }
        if (channel != null) {
            builder.addChannel(channel);
        }
        return builder.getUri();
    }
}
