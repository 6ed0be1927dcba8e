/*
 * Fakes a device's default home app for Robolectric tests. install registers a package that
 * answers the home intent and exposes this provider under the package name plus ".settings". add
 * appends rows to the static ROWS list, and query hands every row back to any reader. Each row is
 * title, 0, the intent as a URI string, PNG icon bytes, null and null, so a reader's projection
 * must name six columns in that order. install clears ROWS, so it must run before any add call.
 */
package com.ixvotec.gamebox.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The device's default home app: its shortcut table (the favorites columns), as a launcher lets
 * other apps read it at content://(home package).settings/favorites.
 */
public class HomeLauncher extends ContentProvider {
    /**
     * One Object[] per shortcut, in column order. The list is shared by the static helpers and
     * every provider instance, and it is read in insertion order.
     */
    public static final List<Object[]> ROWS = new ArrayList<Object[]>();

    /**
     * Makes the installed package the default home app, with this table and no shortcuts yet.
     */
    public static void install(Context context, PackageInfo home) throws Exception {
        ProviderInfo provider = new ProviderInfo();
        // The authority is the home package name plus ".settings", so a reader only needs to know
        // which package is the default home app.
        provider.authority = home.packageName + ".settings";
        provider.packageName = home.packageName;
        provider.name = HomeLauncher.class.getName();
        provider.applicationInfo = home.applicationInfo;
        home.providers = new ProviderInfo[]{provider};
        shadowOf(context.getPackageManager()).installPackage(home);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(
                new ComponentName(home.packageName, home.packageName + ".MainActivity"), filter);
        // Creating the provider through Robolectric registers it for this authority, so content
        // resolver queries to it reach query below.
        Robolectric.buildContentProvider(HomeLauncher.class).create(provider);
        // ROWS is cleared after registration, so each install starts with no shortcuts.
        ROWS.clear();
    }

    /**
     * A shortcut on the first screen, opening the intent (may be null), with the icon.
     */
    public static void add(String title, Intent intent, Bitmap icon) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        icon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The intent is null for a shortcut that opens nothing. The row length (six) must equal
        // the projection's column count, or MatrixCursor.addRow throws.
        ROWS.add(new Object[]{title, 0, intent == null ? null : intent.toUri(0), png.toByteArray(), null, null});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // The columns come straight from the caller's projection. The URI, selection, arguments
        // and order are all ignored, so every reader sees every row.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : ROWS) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Writes are accepted and do nothing: insert returns null, and delete and update report zero
     * rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
