/*
 * Serves the game cache database to callers in every process through the content resolver. The
 * last path segment of each URI names the table, and query, insert, update and delete pass their
 * arguments straight to the writable database from GameDataCacheImpl. Factory supplies the calling
 * side: a WrapperDataBase that turns table-level calls into content resolver calls on the base URI
 * plus the table name, so GameDataCacheImpl issues the same calls either way. isEnabled tells
 * whether the host declared an authority for this route.
 */
package com.ixvotec.gamebox.gamedb;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.game.db.GameDataCacheImpl;

/**
 * The SDK's data provider on the host's GAMEBOX_AUTHORITIES_GAME_DATA authority: content://
 * authority/table reaches that table of the game cache database (gamecache.db), so every process
 * shares one copy.
 */
public class GameBoostDataProvider extends ContentProvider {
    /**
     * content://authority, set once the host's meta-data has been read.
     */
    public static Uri CONTENT_URI = null;

    /**
     * The database is reached through the provider only when the host has declared its authority.
     */
    public static synchronized boolean isEnabled() {
        // Retried on each call until an authority is found. Once CONTENT_URI is set the meta-data
        // is not read again, and the lock keeps two threads from setting it at the same time.
        if (CONTENT_URI == null) {
            String authority = GameBoxManager.getInstance().getMetaData(
                    GameBoxManager.AuthorityConfig.KEY_AUTHORITIES_GAME_DATA);
            if (!TextUtils.isEmpty(authority)) {
                CONTENT_URI = Uri.parse("content://" + authority);
            }
        }
        return CONTENT_URI != null;
    }

    private static String table(Uri uri) {
        return uri.getLastPathSegment();
    }

    private SQLiteDatabase database() {
        return GameDataCacheImpl.getWriteableDatebase();
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database is fetched on each request.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Group-by and having are passed as null, since a provider query has no place for them.
        return database().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = database().insert(table(uri), null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return database().update(table(uri), values, selection, selectionArgs);
    }

    /**
     * Builds the game cache's database access through this provider.
     */
    public static class Factory implements GameDataCacheImpl.WrapperDataBaseFactory {
        @Override
        public GameDataCacheImpl.WrapperDataBase createWrapperDataBase(final Context context, final Uri uri) {
            // Captures the context and the base URI for all calls made through this wrapper.
            return new GameDataCacheImpl.WrapperDataBase() {
                private Uri tableUri(String table) {
                    // Appends the table as the last segment, which the provider's table() reads
                    // back.
                    return Uri.withAppendedPath(uri, table);
                }

                @Override
                public int delete(String table, String whereClause, String[] whereArgs) {
                    return context.getContentResolver().delete(tableUri(table), whereClause, whereArgs);
                }

                @Override
                public long insert(String table, String nullColumnHack, ContentValues values) {
                    Uri row = context.getContentResolver().insert(tableUri(table), values);
                    // Reverses the provider's insert: a null result becomes -1, the same failure
                    // value SQLite uses, and otherwise the appended row id is parsed.
                    return row == null ? -1 : Long.parseLong(row.getLastPathSegment());
                }

                @Override
                public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
                    return context.getContentResolver().query(tableUri(table), columns, selection, selectionArgs, sortOrder);
                }

                /**
                 * groupBy and having are not carried by a provider query; the game cache passes none.
                 */
                @Override
                public Cursor queryDetailed(String table, String[] columns, String selection, String[] selectionArgs,
                                            String groupBy, String having, String orderBy) {
                    return query(table, columns, selection, selectionArgs, orderBy);
                }

                @Override
                public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
                    return context.getContentResolver().update(tableUri(table), values, whereClause, whereArgs);
                }
            };
        }
    }
}
