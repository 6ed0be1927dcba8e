/*
 * Immutable cloud message built from a config item's JSON value and that item's priority.
 */
package com.ixvotec.gamebox.cloudconfig.cloudmsg;

import org.json.JSONObject;

/**
 * A cloud message: a text with its type and how often it may show, from a config item whose
 * value is {"text": ..., "type": ..., "limit": ...}.
 */
public class CloudMsgInfo {
    private final String text;
    private final int type;
    private final int limit;
    private final int priority;

    /**
     * The opt getters give "" for a missing text and 0 for a missing or non-numeric type or limit,
     * so missing keys never make construction fail.
     */
    CloudMsgInfo(JSONObject value, int priority) {
        this.text = value.optString("text");
        this.type = value.optInt("type");
        this.limit = value.optInt("limit");
        this.priority = priority;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public int getLimit() {
        return limit;
    }

    public int getPriority() {
        return priority;
    }
}
