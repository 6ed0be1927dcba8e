/*
 * Carries one ad item between the server's JSON, the local store and the report task. parseJson
 * fills the fields from the server's keys and recurses into "subs", giving each sub-ad the
 * parent's position id. toJson writes the same keys back, so a stored item can be parsed back.
 * toReportItem turns the item into a report entry. installState, position, subPosition,
 * displayStyle and parentPosId are never in the JSON; callers set them after parsing.
 */
package com.ixvotec.gamebox.ui.game.data;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One item of the picks list as the ad server sends it: an app, an H5 game or a card (adType
 * 1015, 1018, 1024, ...) that holds its items as sub-ads. installState is 0 when the package is
 * not installed, 1 when it is and 2 when the ad offers a newer version; hideState 1 hides it.
 */
public class AdData {
    /**
     * Never read from or written to JSON. isInstalled, isOpenable and hasUpdate all derive their
     * answers from it.
     */
    public int installState;
    /**
     * Read from and written back as "hide". isHidden treats only the value 1 as hidden.
     */
    public int hideState;

    private String id;
    private String title;
    private String titles;
    private String packageName;
    private int type;
    private int adType;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private String iconTag;
    private String url;
    private String clickUrl;
    private String cardText;
    private int styleType;
    private int tagType;
    private String useNum;
    private int showType;
    private String buttonText;
    private long startTime;
    private long endTime;
    private int versionCode;
    private String typeArray;
    private String adIds;
    private String policyConfig;
    private String targetPackages;
    /**
     * True unless the JSON says otherwise, both for a new object and when the "report_show" key is
     * missing.
     */
    private boolean reportShow = true;
    private ArrayList<AdData> subAds;
    /**
     * Stays -1 until a caller sets it. toReportItem passes it on as the report's "pos".
     */
    private int position = -1;
    private int subPosition;
    private int displayStyle;
    private String posId;
    /**
     * When non-empty, toReportItem reports under this id instead of posId.
     */
    private String parentPosId;

    /**
     * Fills this object from json and returns it, so callers can chain it after new AdData().
     * Under org.json's opt methods, missing string keys become empty strings and missing numbers
     * become 0.
     */
    public AdData parseJson(JSONObject json) {
        id = json.optString("id");
        title = json.optString("title");
        titles = json.optString("titles");
        packageName = json.optString("pkg");
        type = json.optInt("type");
        adType = json.optInt("ad_type");
        description = json.optString("desc");
        iconUrl = json.optString("icon");
        imageUrl = json.optString("pic");
        iconTag = json.optString("icon_tag");
        url = json.optString("url");
        clickUrl = json.optString("click_url");
        cardText = json.optString("card_text");
        styleType = json.optInt("style_type");
        tagType = json.optInt("tag_type");
        useNum = json.optString("use_num");
        showType = json.optInt("show_type");
        buttonText = json.optString("btn_text");
        startTime = json.optLong("start_time");
        endTime = json.optLong("end_time");
        versionCode = json.optInt("version_code");
        typeArray = json.optString("type_array");
        adIds = json.optString("ad_ids");
        policyConfig = json.optString("policy_config");
        targetPackages = json.optString("target_pkgs");
        reportShow = json.optBoolean("report_show", true);
        hideState = json.optInt("hide");
        // The current posId is the fallback here: a loader or parent sets it before parsing, and a
        // "posid" key in the JSON overrides it.
        posId = json.optString("posid", posId);
        JSONArray subs = json.optJSONArray("subs");
        if (subs != null) {
            // subAds stays null, not empty, when the JSON has no "subs" array. An array holding
            // only non-object entries yields an empty list.
            subAds = new ArrayList<AdData>();
            for (int i = 0; i < subs.length(); i++) {
                JSONObject sub = subs.optJSONObject(i);
                if (sub != null) {
                    AdData data = new AdData();
                    // The child takes the parent's position id before parsing, so it inherits that
                    // id unless its own JSON names one. Example: a card parsed under "a" with a
                    // sub lacking "posid" gives the sub posId "a".
                    data.posId = posId;
                    subAds.add(data.parseJson(sub));
                }
            }
        }
        return this;
    }

    /**
     * Writes exactly the keys parseJson reads, so MarketStorage can store the item and parse it
     * back. installState, position and the other caller-set fields are not written.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("title", title).put("titles", titles).put("pkg", packageName)
                    .put("type", type).put("ad_type", adType).put("desc", description)
                    .put("icon", iconUrl).put("pic", imageUrl).put("icon_tag", iconTag).put("url", url)
                    .put("click_url", clickUrl).put("card_text", cardText).put("style_type", styleType)
                    .put("tag_type", tagType).put("use_num", useNum).put("show_type", showType)
                    .put("btn_text", buttonText).put("start_time", startTime).put("end_time", endTime)
                    .put("version_code", versionCode).put("type_array", typeArray).put("ad_ids", adIds)
                    .put("policy_config", policyConfig).put("target_pkgs", targetPackages)
                    .put("report_show", reportShow).put("hide", hideState).put("posid", posId);
            if (subAds != null) {
                JSONArray subs = new JSONArray();
                for (AdData sub : subAds) {
                    if (sub != null) {
                        subs.put(sub.toJson());
                    }
                }
                json.put("subs", subs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public GameReportTask.Item toReportItem() {
        // Example: a sub-ad with posId "a" and parentPosId "p" reports under "p". With parentPosId
        // null or empty, it reports under "a".
        return new GameReportTask.Item(id, packageName,
                TextUtils.isEmpty(parentPosId) ? posId : parentPosId, position);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTitles() {
        return titles;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getType() {
        return type;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIconTag() {
        return iconTag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCardText() {
        return cardText;
    }

    public int getStyleType() {
        return styleType;
    }

    public int getTagType() {
        return tagType;
    }

    public String getUseNum() {
        return useNum;
    }

    public int getShowType() {
        return showType;
    }

    public String getButtonText() {
        return buttonText;
    }

    /**
     * Seconds since the epoch, 0 when unset.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getTypeArray() {
        return typeArray;
    }

    public String getAdIds() {
        return adIds;
    }

    public String getPolicyConfig() {
        return policyConfig;
    }

    public String getTargetPackages() {
        return targetPackages;
    }

    public boolean needReportShow() {
        return reportShow;
    }

    public ArrayList<AdData> getSubAds() {
        return subAds;
    }

    public void setSubAds(ArrayList<AdData> subAds) {
        this.subAds = subAds;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSubPosition() {
        return subPosition;
    }

    public void setSubPosition(int subPosition) {
        this.subPosition = subPosition;
    }

    public void setDisplayStyle(int displayStyle) {
        this.displayStyle = displayStyle;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }

    public void setParentPosId(String parentPosId) {
        this.parentPosId = parentPosId;
    }

    public boolean isHidden() {
        return hideState == 1;
    }

    public boolean isInstalled() {
        // True for both 1 and 2, and for any other non-zero value, so an ad with an update counts
        // as installed.
        return installState != 0;
    }

    public boolean isOpenable() {
        return installState == 1;
    }

    public boolean hasUpdate() {
        return installState == 2;
    }
}
