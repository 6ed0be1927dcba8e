/*
 * Keeps a request's page, page size and position id, and gives doInBackground its building blocks:
 * build the request URI, fetch over HTTP, read or write MarketStorage, and clear stored ads.
 * onPostExecute then routes the result on the main thread to one of the empty hooks onLoadSuccess,
 * onPreCache or onTimeout, which subclasses override.
 */
package com.ixvotec.gamebox.ui.game.loader;

import android.os.AsyncTask;
import android.util.Log;

import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.ads.request.AdRequest;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.ui.game.db.MarketStorage;
import com.ixvotec.gamebox.ui.request.HttpHelper;
import com.ixvotec.gamebox.util.DebugConfig;

import java.net.URI;

/**
 * Loads one page of ads of a position id in the background; subclasses write doInBackground
 * from the steps here. On the main thread a result with code 1 goes to onLoadSuccess, any other
 * result to onPreCache. No result at all goes to onTimeout while the device is online; offline,
 * the stored ads go to onPreCache with load type 1, or null when none are stored.
 */
public abstract class BaseAdsLoader extends AsyncTask<Void, Void, AdListResult> {
    protected int loadPage;
    protected int pageSize;
    protected String cacheKey;
    protected boolean lowPriority;

    public BaseAdsLoader(int loadPage, int pageSize, String posId) {
        this.loadPage = loadPage;
        this.pageSize = pageSize;
        // The position id is also the storage key, so every loader of one id shares that id's
        // stored ads.
        this.cacheKey = posId;
    }

    public String getPosId() {
        return cacheKey;
    }

    protected AdRequest createAdRequest() {
        return new AdRequest(cacheKey, loadPage, pageSize);
    }

    protected URI buildUri(AdRequest request) {
        return request.getUri();
    }

    protected AdListResult fetch(URI uri) {
        return HttpHelper.getInstance().fetchResult(cacheKey, uri);
    }

    protected AdListResult loadFromCache() {
        return MarketStorage.getInstance().load(cacheKey);
    }

    protected boolean saveToCache(AdListResult result) {
        return MarketStorage.getInstance().save(result);
    }

    /**
     * Only the first page replaces the stored ads.
     */
    protected boolean canClearCache() {
        return loadPage == 0;
    }

    /**
     * True when stored ads were there and are now gone.
     */
    protected boolean clearStoredAds() {
        // Acts only on page 0 and only when rows exist, and it removes both the ads and the record
        // row.
        if (canClearCache() && MarketStorage.getInstance().countAds(cacheKey) > 0) {
            MarketStorage.getInstance().clearAds(cacheKey);
            MarketStorage.getInstance().clearRecords(cacheKey);
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(AdListResult result) {
        if (result == null) {
            // Online with no result counts as a timeout, and the stored ads are not read.
            if (ConnectivityUtil.isNetworkConnected(GameBoxManager.getAppContext())) {
                onTimeout();
                return;
            }
            result = loadFromCache();
            if (result != null) {
                // Marks the result as read from storage so that callers can tell it from a network
                // answer.
                result.setLoadType(1);
            }
            // Passes null when nothing is stored, so onPreCache overrides must accept null.
            onPreCache(result);
        } else if (result.getResultCode() == 1) {
            onLoadSuccess(result);
        } else {
            // Codes other than 1, including the 0 of a missing "code" key, go to onPreCache
            // unchanged.
            onPreCache(result);
        }
    }

    public void onLoadSuccess(AdListResult result) {
    }

    public void onPreCache(AdListResult result) {
    }

    protected void onTimeout() {
    }

    /**
     * Runs after the fetched ads were stored.
     */
    protected void onLoadPostProcess(AdListResult result) {
    }

    protected void log(String msg) {
        if (DebugConfig.DEBUG) {
            Log.d("cmloader", msg);
        }
    }
}
