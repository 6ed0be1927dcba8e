/*
 * Counts the rows of the app memory table by querying the clean cloud provider with a content URI
 * built from the config's authority.
 */
package com.ixvotec.gamebox.cleancloud.core.base;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ixvotec.gamebox.cleancloud.CleanCloud;
import com.ixvotec.gamebox.cleancloud.CleanProvider;
import com.ixvotec.gamebox.cleancloud.core.simplequery.SimpleQueryProvider;

/**
 * Counts the apps the memory database knows.
 */
public class CleanCounter {
    private final Context context;

    public CleanCounter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // Only the pkg column is requested and there is no selection, so the count covers every
        // row; the last path segment, app_mem, is what SimpleQueryProvider routes on.
        CleanProvider.QueryResult result = CleanCloud.getProvider(context).query(
                Uri.parse("content://" + CleanCloud.getConfig().getAuthority() + "/cm_cleancloud/"
                        + SimpleQueryProvider.TABLE_APP_MEM), new String[]{"pkg"}, null, null, null);
        // A disabled or refusing provider returns success false, which gives 0 instead of an
        // error.
        if (result == null || !result.success || result.cursor == null) {
            return 0;
        }
        Cursor cursor = result.cursor;
        try {
            return cursor.getCount();
        } finally {
            // The cursor is closed here because the caller receives only the number.
            cursor.close();
        }
    }
}
