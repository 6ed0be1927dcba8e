/*
 * Defines a content-provider style interface in which every operation returns a small holder
 * pairing its data (cursor, type, uri or row count) with a success flag. canHandle answers whether
 * a URI belongs to an implementation. The success flag lets a dispatcher offer one call to several
 * implementations in turn until one of them reports success.
 */
package com.ixvotec.gamebox.cleancloud;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface CleanProvider {

    class QueryResult {
        public Cursor cursor;
        public boolean success;
    }

    class TypeResult {
        public String type;
        public boolean success;
    }

    class InsertResult {
        public Uri uri;
        public boolean success;
    }

    class BulkInsertResult {
        public int count;
        public boolean success;
    }

    class DeleteResult {
        public int count;
        public boolean success;
    }

    class UpdateResult {
        public int count;
        public boolean success;
    }

    boolean canHandle(Uri uri);

    QueryResult query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder);

    TypeResult getType(Uri uri);

    InsertResult insert(Uri uri, ContentValues values);

    DeleteResult delete(Uri uri, String selection, String[] selectionArgs);

    UpdateResult update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs);

    BulkInsertResult bulkInsert(Uri uri, ContentValues[] values);

}
