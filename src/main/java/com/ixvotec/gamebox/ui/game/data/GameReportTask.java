/*
 * Collects report items and the action's Builder, serializes them in toJson and posts the JSON
 * from doInBackground. setItems or setItem must run before execute, because toJson reads the
 * builder's fields. With no builder set, that read throws, the exception is caught and the task
 * returns false.
 */
package com.ixvotec.gamebox.ui.game.data;

import android.os.AsyncTask;

import com.ixvotec.gamebox.ui.request.HttpHelper;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends an action on ads (act is the position id or page, subAct 50 a show and 60 a click) to
 * the ad server's report path /rp/ as JSON: {"act", "subact", "session", "extra", "items": [{"id",
 * "pkg", "posid", "pos"}]}.
 */
public class GameReportTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Starts as an empty list so setItem can append to it; setItems replaces it with the caller's
     * list.
     */
    private List<Item> items = new ArrayList<Item>();
    private Builder builder;

    public static class Item {
        final String id;
        final String packageName;
        final String posId;
        final int position;

        public Item(String id, String packageName, String posId, int position) {
            this.id = id;
            this.packageName = packageName;
            this.posId = posId;
            this.position = position;
        }
    }

    public static class Builder {
        final String act;
        final int subAct;
        final String session;
        String extra;

        private Builder(String act, int subAct, String session) {
            this.act = act;
            this.subAct = subAct;
            this.session = session;
        }

        public static Builder create(String act, int subAct, String session) {
            return new Builder(act, subAct, session);
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }
    }

    /**
     * Keeps the caller's list itself, so any changes made to it before the task runs are reported
     * too.
     */
    public void setItems(List<Item> items, Builder builder) {
        this.items = items;
        this.builder = builder;
    }

    /**
     * Appends, so repeated calls batch several items into one report; the last builder given is
     * the one used.
     */
    public void setItem(Item item, Builder builder) {
        items.add(item);
        this.builder = builder;
    }

    JSONObject toJson() throws Exception {
        JSONArray array = new JSONArray();
        for (Item item : items) {
            array.put(new JSONObject().put("id", item.id).put("pkg", item.packageName)
                    .put("posid", item.posId).put("pos", item.position));
        }
        // org.json's put removes a key given a null value, so a null extra leaves "extra" out of
        // the object.
        return new JSONObject().put("act", builder.act).put("subact", builder.subAct)
                .put("session", builder.session).put("extra", builder.extra).put("items", array);
    }

    /**
     * True when the server took the report.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpHelper.ParamsBuilder query = HttpHelper.ParamsBuilder.create();
            query.setPath("/rp/");
            // Success means only that a response stream came back; its content is never read, only
            // closed.
            InputStream answer = HttpHelper.getInstance().httpPost(null, query.getUri().toASCIIString(),
                    new StringEntity(toJson().toString(), "UTF-8"), false);
            if (answer != null) {
                answer.close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null answer or after any exception, whether from building the JSON or from
        // posting.
        return false;
    }
}
