/*
 * Parses one server answer into its result code and list of ads, tagging each ad with the position
 * id it was requested for. MarketStorage also builds a result when reading stored ads back; it
 * then replaces the list and the code through the setters.
 */
package com.ixvotec.gamebox.ui.game.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The ad server's answer for one position id: {"code": 1, "ads": [...]}, code 1 meaning success.
 * loadType is 0 for an answer from the network and 1 for stored ads read back when the network
 * gave none.
 */
public class AdListResult {
    private String posId;
    private int resultCode;
    private int loadType;
    /**
     * Starts empty, so a result parsed from JSON without "ads" has an empty list, not null.
     */
    private ArrayList<AdData> ads = new ArrayList<AdData>();

    /**
     * Null when the text is not an answer of the server.
     */
    public static AdListResult parse(String posId, String json) {
        try {
            JSONObject object = new JSONObject(json);
            AdListResult result = new AdListResult();
            result.posId = posId;
            // A missing "code" reads as 0, which BaseAdsLoader does not treat as success.
            result.resultCode = object.optInt("code");
            JSONArray array = object.optJSONArray("ads");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    AdData data = new AdData();
                    // The position id is set before parsing, so each item keeps it unless its own
                    // JSON has "posid".
                    data.setPosId(posId);
                    result.ads.add(data.parseJson(item));
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    public String getPosId() {
        return posId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public ArrayList<AdData> getAds() {
        return ads;
    }

    public void setAds(ArrayList<AdData> ads) {
        this.ads = ads;
    }
}
