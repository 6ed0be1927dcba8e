/*
 * Wraps one SQLite database, opened lazily through a singleton on the application context. save
 * writes a result's ads under its position id, one row per ad with its list index, inside a
 * transaction, and records the result code and the save time. load reads the rows back in index
 * order into a fresh AdListResult. countAds, clearAds and clearRecords let a loader drop one
 * position id's stored ads. All public methods are synchronized on the one instance, so calls
 * through them never interleave.
 */
package com.ixvotec.gamebox.ui.game.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.AdListResult;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The stored ads of each position id: table ads holds the items in their order, table
 * ad_records the answer's result code and when it was saved.
 */
public class MarketStorage extends SQLiteOpenHelper {
    private static MarketStorage instance;

    private MarketStorage(Context context) {
        super(context, "gamebox_market.db", null, 1);
    }

    public static synchronized MarketStorage getInstance() {
        if (instance == null) {
            instance = new MarketStorage(GameBoxManager.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ads has no key, so one posid holds many rows. save deletes the old rows first so that
        // positions do not repeat.
        db.execSQL("CREATE TABLE ads (posid TEXT, position INTEGER, json TEXT)");
        // posid is the primary key, so the replace in save keeps a single record per position id.
        db.execSQL("CREATE TABLE ad_records (posid TEXT PRIMARY KEY, code INTEGER, saved_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized int countAds(String posId) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM ads WHERE posid = ?",
                new String[]{posId});
        try {
            // Also returns 0 when the cursor is empty.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public synchronized void clearAds(String posId) {
        getWritableDatabase().delete("ads", "posid = ?", new String[]{posId});
    }

    public synchronized void clearRecords(String posId) {
        getWritableDatabase().delete("ad_records", "posid = ?", new String[]{posId});
    }

    /**
     * Replaces what is stored for the result's position id; false when it has no ads.
     */
    public synchronized boolean save(AdListResult result) {
        ArrayList<AdData> ads = result.getAds();
        // Nothing is cleared for an empty result, so the stored ads stay as they were.
        if (ads == null || ads.isEmpty()) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // clearAds locks this same object, which this thread already holds, so the call
            // re-enters. Its delete joins the open transaction, so a failure before
            // setTransactionSuccessful leaves the old rows in place.
            clearAds(result.getPosId());
            for (int i = 0; i < ads.size(); i++) {
                if (ads.get(i) != null) {
                    ContentValues values = new ContentValues();
                    values.put("posid", result.getPosId());
                    // The list index counts null entries too, so positions can have gaps, and load
                    // only sorts by them. Example: ads [a, null, b] are stored at positions 0 and
                    // 2.
                    values.put("position", i);
                    values.put("json", ads.get(i).toJson().toString());
                    db.insert("ads", null, values);
                }
            }
            ContentValues record = new ContentValues();
            record.put("posid", result.getPosId());
            record.put("code", result.getResultCode());
            // Milliseconds since the epoch.
            record.put("saved_time", System.currentTimeMillis());
            db.replace("ad_records", null, record);
            db.setTransactionSuccessful();
            return true;
        } finally {
            // If an exception came before setTransactionSuccessful, this rolls the whole save
            // back.
            db.endTransaction();
        }
    }

    /**
     * The stored answer of the position id, null when none is stored.
     */
    public synchronized AdListResult load(String posId) {
        ArrayList<AdData> ads = new ArrayList<AdData>();
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT json FROM ads WHERE posid = ? ORDER BY position", new String[]{posId});
        try {
            while (cursor.moveToNext()) {
                AdData data = new AdData();
                data.setPosId(posId);
                // A row that fails to parse ends the loop, but the ads read before it are still
                // returned.
                ads.add(data.parseJson(new JSONObject(cursor.getString(0))));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        if (ads.isEmpty()) {
            return null;
        }
        // "{}" parses to a result with this posId, code 0 and an empty list; the next lines fill
        // in the list and the code.
        AdListResult result = AdListResult.parse(posId, "{}");
        result.setAds(ads);
        cursor = getReadableDatabase().rawQuery("SELECT code FROM ad_records WHERE posid = ?",
                new String[]{posId});
        try {
            // When ads exist but no record row does, the code defaults to 1.
            result.setResultCode(cursor.moveToFirst() ? cursor.getInt(0) : 1);
        } finally {
            cursor.close();
        }
        return result;
    }
}
