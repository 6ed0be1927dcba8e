/*
 * Routes content-provider calls to an ordered list of CleanProvider implementations, accepting
 * only URIs that start with a prefix built from the configured authority. One shared instance is
 * created from the config held at first use, and its list holds a single SimpleQueryProvider
 * wrapping that config in a CleanConfigAdapter. Each operation rejects foreign URIs with false or
 * null, then asks the providers in order. It stops at the first result whose success flag is set
 * and otherwise returns the last provider's result.
 */
package com.ixvotec.gamebox.cleancloud.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ixvotec.gamebox.cleancloud.CleanConfig;
import com.ixvotec.gamebox.cleancloud.CleanProvider;
import com.ixvotec.gamebox.cleancloud.core.adapter.CleanConfigAdapter;
import com.ixvotec.gamebox.cleancloud.core.simplequery.SimpleQueryProvider;

import java.util.ArrayList;
import java.util.Iterator;

public class ProviderDispatcher implements CleanProvider {
    private static ProviderDispatcher instance = null;

    /**
     * Replaced by setupProviders during construction, so the initial empty list is never used for
     * dispatch.
     */
    private ArrayList<CleanProvider> providers = new ArrayList<CleanProvider>();
    /**
     * Stays empty when the config or its authority is missing, and an empty prefix makes
     * isForeignUri reject every URI.
     */
    private String authorityUri = "";

    ProviderDispatcher(Context context, CleanConfig config) {
        if (config != null) {
            String authority = config.getAuthority();
            if (!TextUtils.isEmpty(authority)) {
                authorityUri = "content://" + authority + "/cm_cleancloud";
            }
        }
        setupProviders(context, config);
    }

    void setupProviders(Context context, CleanConfig config) {

        providers = new ArrayList<CleanProvider>(1);

        CleanProvider provider = null;

        provider = new SimpleQueryProvider(context, new CleanConfigAdapter(
                config));
        providers.add(provider);
    }

    /**
     * The held config is read only when the instance is first created; on later calls the context
     * argument is ignored.
     */
    public static synchronized ProviderDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ProviderDispatcher(context,
                    CleanConfigHolder.getConfig());
        }
        return instance;
    }

    @Override
    public boolean canHandle(Uri uri) {
        // A foreign URI is refused without asking any provider; otherwise the method returns true
        // as soon as one provider claims the URI.
        if (isForeignUri(uri)) {
            return false;
        }

        Iterator<CleanProvider> iter = providers.iterator();
        while (iter.hasNext()) {
            CleanProvider provider = iter.next();
            if (provider.canHandle(uri)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public QueryResult query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        QueryResult result = null;
        if (isForeignUri(uri)) {
            return result;
        }

        Iterator<CleanProvider> iter = providers.iterator();
        while (iter.hasNext()) {
            CleanProvider provider = iter.next();
            result = provider.query(uri, projection, selection, selectionArgs,
                    sortOrder);
            // A null or failed result does not stop the loop, so when no provider succeeds the
            // caller gets whatever the last provider returned, possibly null; insert, update,
            // delete, getType and bulkInsert follow the same rule.
            if (result != null && result.success) {
                break;
            }
        }

        return result;
    }

    @Override
    public TypeResult getType(Uri uri) {
        TypeResult result = null;
        if (isForeignUri(uri)) {
            return result;
        }

        Iterator<CleanProvider> iter = providers.iterator();
        while (iter.hasNext()) {
            CleanProvider provider = iter.next();
            result = provider.getType(uri);
            if (result != null && result.success) {
                break;
            }
        }

        return result;
    }

    @Override
    public InsertResult insert(Uri uri, ContentValues values) {
        InsertResult result = null;
        if (isForeignUri(uri)) {
            return result;
        }

        Iterator<CleanProvider> iter = providers.iterator();
        while (iter.hasNext()) {
            CleanProvider provider = iter.next();
            result = provider.insert(uri, values);
            if (result != null && result.success) {
                break;
            }
        }

        return result;
    }

    @Override
    public DeleteResult delete(Uri uri, String selection,
            String[] selectionArgs) {
        DeleteResult result = null;
        if (isForeignUri(uri)) {
            return result;
        }

        Iterator<CleanProvider> iter = providers.iterator();
        while (iter.hasNext()) {
            CleanProvider provider = iter.next();
            result = provider.delete(uri, selection, selectionArgs);
            if (result != null && result.success) {
                break;
            }
        }

        return result;
    }

    @Override
    public UpdateResult update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        UpdateResult result = null;
        if (isForeignUri(uri)) {
            return result;
        }

        Iterator<CleanProvider> iter = providers.iterator();
        while (iter.hasNext()) {
            CleanProvider provider = iter.next();
            result = provider.update(uri, values, selection, selectionArgs);
            if (result != null && result.success) {
                break;
            }
        }

        return result;
    }

    @Override
    public BulkInsertResult bulkInsert(Uri uri, ContentValues[] values) {
        BulkInsertResult result = null;
        if (isForeignUri(uri)) {
            return result;
        }

        Iterator<CleanProvider> iter = providers.iterator();
        while (iter.hasNext()) {
            CleanProvider provider = iter.next();
            result = provider.bulkInsert(uri, values);
            if (result != null && result.success) {
                break;
            }
        }

        return result;
    }

    /**
     * Plain prefix test on the full URI string. When no authority is set, it returns before
     * touching uri; once an authority is configured, uri must be non-null because toString is
     * called on it.
     */
    private boolean isForeignUri(Uri uri) {
        if (TextUtils.isEmpty(authorityUri) || !uri.toString().startsWith(authorityUri)) {
            return true;
        }

        return false;
    }

}
