/*
 * Parses a stored group into its title and ads, skipping any entries of "items" that are not
 * objects.
 */
package com.ixvotec.gamebox.ui.game.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of ads, as stored in the preferences: {"title": ..., "items": [...]}.
 */
public class DataGroup {
    private String title;
    private List<AdData> items = new ArrayList<AdData>();

    public DataGroup parseJson(JSONObject json) {
        title = json.optString("title");
        JSONArray array = json.optJSONArray("items");
        // Items are appended rather than replaced, so parsing twice into the same object doubles
        // the list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                items.add(new AdData().parseJson(item));
            }
        }
        return this;
    }
}
