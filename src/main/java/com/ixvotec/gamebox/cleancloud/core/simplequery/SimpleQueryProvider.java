/*
 * Serves query, insert, update and delete on one SQLite table through the CleanProvider result
 * types, opening the database file lazily on first use. Every operation first checks canHandle.
 * When the config is disabled or the URI names another table, the result comes back with success
 * false and the database is never touched. Rows are keyed by pkg, so inserting an existing package
 * replaces its row.
 */
package com.ixvotec.gamebox.cleancloud.core.simplequery;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.ixvotec.gamebox.cleancloud.CleanProvider;
import com.ixvotec.gamebox.cleancloud.core.adapter.CleanConfigAdapter;

import java.io.File;

/**
 * Answers queries on the app memory database (appmem2_hf_en.db in the config's data directory):
 * table app_mem, one row per package with its memory use in KB. The last path segment of the
 * URI names the table.
 */
public class SimpleQueryProvider implements CleanProvider {
    public static final String DB_FILE_NAME = "appmem2_hf_en.db";
    public static final String TABLE_APP_MEM = "app_mem";
    private final CleanConfigAdapter config;
    /**
     * Opened on first use and then kept open for the life of the provider.
     */
    private SQLiteDatabase database;

    public SimpleQueryProvider(Context context, CleanConfigAdapter config) {
        this.config = config;
    }

    /**
     * Synchronized so that concurrent first calls open the file only once; CREATE TABLE IF NOT
     * EXISTS makes a new or empty file usable and leaves an existing table as it is.
     */
    private synchronized SQLiteDatabase database() {
        if (database == null) {
            database = SQLiteDatabase.openOrCreateDatabase(new File(config.getDataDir(), DB_FILE_NAME), null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP_MEM + "(pkg TEXT PRIMARY KEY,"
                    + "avg_mem INTEGER,min_mem INTEGER,max_mem INTEGER,default_mem INTEGER,samples INTEGER)");
        }
        return database;
    }

    @Override
    public boolean canHandle(Uri uri) {
        return config.isEnabled() && TABLE_APP_MEM.equals(uri.getLastPathSegment());
    }

    @Override
    public QueryResult query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryResult result = new QueryResult();
        if (canHandle(uri)) {
            // No group-by or having is applied; the caller's projection, selection and sort order
            // pass straight through.
            result.cursor = database().query(TABLE_APP_MEM, projection, selection, selectionArgs, null, null, sortOrder);
            result.success = true;
        }
        return result;
    }

    @Override
    public TypeResult getType(Uri uri) {
        TypeResult result = new TypeResult();
        if (canHandle(uri)) {
            // A directory MIME type, since the URI names the whole table rather than one row.
            result.type = "vnd.android.cursor.dir/" + TABLE_APP_MEM;
            result.success = true;
        }
        return result;
    }

    @Override
    public InsertResult insert(Uri uri, ContentValues values) {
        InsertResult result = new InsertResult();
        if (canHandle(uri)) {
            long id = database().insertWithOnConflict(TABLE_APP_MEM, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns the new row id, or -1 on failure; the id is appended to
            // the URI, so row 42 gives .../app_mem/42.
            result.uri = id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
            result.success = id >= 0;
        }
        return result;
    }

    @Override
    public DeleteResult delete(Uri uri, String selection, String[] selectionArgs) {
        DeleteResult result = new DeleteResult();
        if (canHandle(uri)) {
            result.count = database().delete(TABLE_APP_MEM, selection, selectionArgs);
            result.success = true;
        }
        return result;
    }

    @Override
    public UpdateResult update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        UpdateResult result = new UpdateResult();
        if (canHandle(uri)) {
            result.count = database().update(TABLE_APP_MEM, values, selection, selectionArgs);
            result.success = true;
        }
        return result;
    }

    @Override
    public BulkInsertResult bulkInsert(Uri uri, ContentValues[] values) {
        BulkInsertResult result = new BulkInsertResult();
        if (canHandle(uri)) {
            for (ContentValues value : values) {
                // Each row goes through insert on its own, without a transaction, so a failed row
                // is skipped while success stays true; three values with one failure give a count
                // of 2.
                if (insert(uri, value).success) {
                    result.count++;
                }
            }
            result.success = true;
        }
        return result;
    }
}
