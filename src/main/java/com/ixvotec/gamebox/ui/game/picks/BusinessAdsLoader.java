/*
 * Loads a page of ads for one position id, from the local cache and/or the network, filters them
 * and posts each result to a handler. doInBackground builds the request through createAdRequest,
 * which adds shared parameters and the request mode. It then runs a cache phase when fromCache is
 * set or preload is off, and a network phase when preload is on, so with both flags set the
 * handler receives two results. A first-page network answer clears the stored ads, saves the new
 * list and records the cache type in shared preferences. onLoadSuccess and onPreCache copy
 * non-empty lists into PicksController's cache under cacheKey.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.ui.game.db.MarketStorage;
import com.ixvotec.gamebox.ui.game.loader.BaseAdsLoader;
import com.ixvotec.gamebox.ui.game.utils.GameLog;
import com.ixvotec.gamebox.ui.ads.request.AdRequest;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * 商业流程/产品流程广告加载
 */

public class BusinessAdsLoader extends BaseAdsLoader {

    /**
     * When true, doInBackground reads the stored ads before any network request.
     */
    private boolean fromCache;

    /**
     * When true, doInBackground fetches from the network and onLoadSuccess preloads icons; when
     * false, only the cache is read, whatever fromCache says.
     */
    private boolean preload = true;

    //加载结果通知
    private Handler handler = null;

    private Context context = null;

    /**
     * Passed unchanged to AdRequest.setRequestMode on every request built here.
     */
    private int requestMode = 0;

    /**
     * Compared only against 3 in doInBackground; any other value skips the request-time stamp and
     * the reason write.
     */
    private int scene = 0;

    /**
     * requestMode is sent with each request. loadScene 3 enables load-time and no-data-reason
     * bookkeeping.
     */
    public BusinessAdsLoader(boolean fromCache, int loadPage, int pageSize, String posId, Context context, boolean preload, Handler dataChangeNotifyHandler, int requestMode, int loadScene) {
        super(loadPage, pageSize, posId);
        this.fromCache = fromCache;
        this.context = context;
        this.preload = preload;
        this.handler = dataChangeNotifyHandler;
        this.requestMode = requestMode;
        this.scene = loadScene;
    }

    @Override
    protected AdRequest createAdRequest() {
        final AdRequest request = super.createAdRequest();
        PicksController.fillRequestParams(request, request.scene);
        // The mode is set after fillRequestParams, so the constructor's value is the one sent even
        // if the shared parameters include a mode.
        request.setRequestMode(requestMode);
        return request;
    }

    @Override
    protected void onLoadPostProcess(AdListResult result) {
        super.onLoadPostProcess(result);
        // Reached only after saveToCache succeeded for a first page, so type 1 marks data freshly
        // saved from the network.
        saveCacheType(1);
    }

    /**
     * 记录本地缓存类型
     */
    public void saveCacheType(int cacheType) {
        SharedPreferences sharedPref = GameBoxManager.getAppContext().getSharedPreferences("market_config", Context.MODE_PRIVATE);
        // Written synchronously with commit under posId plus the suffix in the market_config file;
        // getCacheType reads this entry back only when given the same posId string.
        sharedPref.edit().putInt(getPosId() + "_gamebox_cache_type", cacheType).commit();
    }

    /**
     * 获取本地缓存类型
     */
    public int getCacheType(String cacheKey) {
        SharedPreferences sharedPref = GameBoxManager.getAppContext().getSharedPreferences("market_config", Context.MODE_PRIVATE);
        // Falls back to 3 when nothing was stored for the key, for example before any successful
        // first-page save.
        return sharedPref.getInt(cacheKey + "_gamebox_cache_type", 3);
    }


    @Override
    protected boolean clearStoredAds() {
        boolean cleared = false;

        // The count comes first, so an empty table returns false without clearing. A failure
        // inside clearAds or clearRecords is only printed, and the method still reports true.
        if (canClearCache()) {
            // 查询一下数据库是否有记录，如果有清除就是有意义的
            int count = MarketStorage.getInstance().countAds(getPosId());

            if (count <= 0) {
                return false;
            }

            try {
                MarketStorage.getInstance().clearAds(getPosId());
                MarketStorage.getInstance().clearRecords(getPosId());
            } catch (Exception e) {
                e.printStackTrace();
            }

            cleared = true;
        }
        return cleared;
    }

    @Override
    public void onLoadSuccess(AdListResult result) {
        // A null or empty list leaves the existing PicksController cache untouched.
        if (result == null || result.getAds() == null || result.getAds().isEmpty()) {
            return;
        }

        PicksController.putCache(cacheKey, result.getAds());

        if (preload) {
            // 加载网络返回后预加载图片
            GameLog.logActionMatch("BusinessAndProductAppLoader.onLoadSuccess  preLoadImage");
            GameUiUtils.preloadIcons(result.getAds(), context);
        }
    }

    @Override
    public void onPreCache(AdListResult result) {
        if (result == null) {
            return;
        }

        // Only result code 1 with at least one ad reaches the cache.
        if (result.getResultCode() != 1) {
            return;
        }

        if (result.getAds() == null || result.getAds().isEmpty()) {
            return;
        }

        PicksController.putCache(cacheKey, result.getAds());
    }

    @Override
    protected AdListResult doInBackground(Void... params) {
        AdListResult result = null;

        final AdRequest request = createAdRequest();

        // lowPriority is inherited. The priority is lowered before the cancellation check, so a
        // cancelled task has still changed its thread's priority.
        if (lowPriority) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        if (isCancelled()) {
            return result;
        }

        // Ends as 0 when ads remain, 12 when filtering removed every ad, 20 when a scene-3 first
        // page came back empty with code 1, or 21 when the scene-3 fetch returned nothing. It is
        // saved only for scene 3.
        int noDataReason = 0;

        //加载缓存
        if (fromCache || !preload) {
            result = loadFromCache();

            if (result != null) {
                List<AdData> oldAds = result.getAds();
                final int oldAdsCount = oldAds.size();

                //过滤已安装
                List<AdData> filteredInstall = new ArrayList<AdData>();
                for (final AdData ad : oldAds) {
                    if (ad != null) {
                        // Ads whose package is already installed are dropped, and null entries are
                        // skipped.
                        if (!PackageUtils.isInstalled(context, ad.getPackageName())) {
                            filteredInstall.add(ad);
                        }
                    }
                }

                //过滤已显示
                GameLog.logActionMatch("BusinessAndProductAppLoader.doInBackground  LoadFromDb  before doFilter");
                // The cache path drops installed packages before the shown filter. The network
                // path below drops hideState 1 ads instead.
                List<AdData> adList = PicksShowFilter.getInstance().filterShown(filteredInstall, 1);
                ArrayList<AdData> endList = new ArrayList<AdData>();
                endList.addAll(adList);
                result.setAds(endList);

                // Example: 5 cached ads that are all installed or already shown leave endList
                // empty and give reason 12; a cache that was empty to begin with keeps 0.
                if (oldAdsCount > 0 && endList.size() <= 0) {
                    noDataReason = 12;
                }

                if (handler != null) {
                    Message msg = Message.obtain();
                    // Code 10000 carries the filtered result; when both phases run, this cache
                    // message comes before the network one.
                    msg.what = 10000;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
                log("  GameBox Picks 商业流程/产品的广告从缓存中加载成功");
                GameLog.logActionMatch("BusinessAndProductAppLoader.doInBackground  LoadFromDb  mRequestPosid:" + cacheKey + "  result.getAds().size():" + result.getAds().size());
            }
        }

        //加载网络
        if (preload) {
            if (3 == scene) {
                // The time is stamped before the fetch, so it records attempts, failed ones
                // included.
                GameBoxPrefs.getInstance(context).setLastRequestTime(System.currentTimeMillis());
            }
            log("  GameBox Picks 商业流程/产品的广告预加载请求网络.........");
            URI url = buildUri(request);
            log("  Url:" + url);
            // A null fetch overwrites any cached result with null, so the task returns null even
            // though the handler already got the cached list.
            result = fetch(url);
            if (result != null) {
                // The network's answer replaces the reason the cache gave.
                noDataReason = 0;

                // Only the first page replaces the stored ads; later pages are filtered and posted
                // but never saved.
                if (loadPage == 0) {
                    // Clearing runs before the new ads are checked, so a first page with no ads
                    // still wipes the stored table.
                    clearStoredAds();
                    final ArrayList<AdData> newAds = result.getAds();

                    // 空缓存页判断
                    if (newAds != null && !newAds.isEmpty()) {
                        if (saveToCache(result)) {
                            onLoadPostProcess(result);
                        }
                    } else {
                        // 第一页返回空页时缓存空列表
                        if (result.getResultCode() == 1) {
                            if (3 == scene) {
                                noDataReason = 20;
                            }
                            ArrayList<AdData> emptyList = new ArrayList<AdData>();
                            PicksController.putCache(cacheKey, emptyList);
                        }
                    }
                }

                List<AdData> oldAds = result.getAds();
                final int oldAdsCount = oldAds.size();

                //过滤隐藏
                List<AdData> filteredInstall = new ArrayList<AdData>();
                for (final AdData ad : oldAds) {
                    // Unlike the cache phase, installed packages are not checked here; ads with
                    // hideState 1 are dropped and null entries are skipped.
                    if (ad != null && ad.hideState != 1) {
                        filteredInstall.add(ad);
                    }
                }

                //过滤已显示
                GameLog.logActionMatch("BusinessAndProductAppLoader.doInBackground  LoadFromNet  before doFilter");
                List<AdData> adList = PicksShowFilter.getInstance().filterShown(filteredInstall, 1);
                ArrayList<AdData> endList = new ArrayList<AdData>();
                endList.addAll(adList);
                result.setAds(endList);

                if (oldAdsCount > 0 && endList.size() <= 0) {
                    noDataReason = 12;
                }

                if (handler != null) {
                    Message msg = Message.obtain();
                    msg.what = 10000;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }

                GameLog.logActionMatch("BusinessAndProductAppLoader.doInBackground  LoadFromNet  mRequestPosid:" + cacheKey + "  result.getAds().size():" + result.getAds().size());
            } else {
                if (3 == scene) {
                    noDataReason = 21;
                }
            }
        }

        if (3 == scene) {
            GameBoxPrefs.getInstance(context).setNoDataReason(noDataReason);
            GameLog.logActionMatch("BusinessAndProductAppLoader.doInBackground  noDataReason:" + noDataReason);
        }
        return result;
    }
}
