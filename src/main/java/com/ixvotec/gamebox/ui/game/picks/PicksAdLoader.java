/*
 * Loads ads in the background from the local store, the network or both, filters them and posts
 * each result to the Handler as message 10001. The loadFromDb and preloadImages flags choose the
 * passes. On page 0 the network pass clears the store and saves the new ads, and a successful save
 * runs onLoadPostProcess, which records cache type 1. Ad lists also go into the PicksController
 * cache under cacheKey, including an empty list for a first-page reply with result code 1 and no
 * ads. For scene 3 a run stores the request time and a no-data reason in GameBoxPrefs.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;

import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.ads.request.AdRequest;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.ui.game.db.MarketStorage;
import com.ixvotec.gamebox.ui.game.loader.BaseAdsLoader;
import com.ixvotec.gamebox.ui.game.utils.GameLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class PicksAdLoader extends BaseAdsLoader {
    
    private Context context = null;

    /**
     * Switches on both the network pass in doInBackground and icon preloading in onLoadSuccess;
     * when false, only stored ads are loaded.
     */
    private boolean preloadImages = true;
    
    /**
     * Receives message 10001 with the AdListResult after each pass; may be null, in which case
     * nothing is posted.
     */
    private Handler handler;

    private int pageStyle;
    
    /**
     * Only the value 3 turns on recording of the request time and the no-data reason.
     */
    private int scene;
    
    /**
     * Together with preloadImages this picks the passes: loadFromDb true or preloadImages false
     * reads the store, and preloadImages true fetches from the network, so both true posts two
     * messages, one per pass.
     */
    private boolean loadFromDb;

    public PicksAdLoader(boolean loadFromDb, int loadPage, int pageSize, String posId, Context context,
            boolean preloadImages, Handler handler, int pageStyle, int scene) {
        super(loadPage, pageSize, posId);
        this.loadFromDb = loadFromDb;
        this.context = context;
        this.preloadImages = preloadImages;
        this.handler = handler;
        this.pageStyle = pageStyle;
        this.scene = scene;
    }

    @Override
    protected AdRequest createAdRequest() {
        AdRequest request = super.createAdRequest();
        // Fills the params from the scene already on the request, not from this loader's scene
        // field.
        PicksController.fillRequestParams(request, request.scene);
        request.setRequestMode(pageStyle);
        return request;
    }

    @Override
    protected void onLoadPostProcess(AdListResult result) {
        super.onLoadPostProcess(result);
        // Reached only after a first-page network result was saved, marking this position's cache
        // type as 1.
        saveCacheType(1);
    }

    public void saveCacheType(int cacheType) {
        // The key is the position id plus a fixed suffix, so each position keeps its own value;
        // commit writes synchronously on the calling thread.
        GameBoxManager.getAppContext().getSharedPreferences("market_config", Context.MODE_PRIVATE).edit().putInt(getPosId() + "_gamebox_cache_type", cacheType).commit();
    }
    
    public int loadCacheType(String posid) {
        // Returns 3 when nothing has been saved for this position id yet.
        return GameBoxManager.getAppContext().getSharedPreferences("market_config", Context.MODE_PRIVATE).getInt(posid + "_gamebox_cache_type", 3);
    }

    @Override
    protected boolean clearStoredAds() {
        boolean clearState = false;
        // Clears only when canClearCache allows it and the store holds at least one ad for this
        // position id.
        if(canClearCache() && MarketStorage.getInstance().countAds(getPosId()) > 0) {
            try{
                MarketStorage.getInstance().clearAds(getPosId());
                MarketStorage.getInstance().clearRecords(getPosId());
            }catch(Exception e) {
                e.printStackTrace();
            }
            // Reports true whenever a clear was attempted, even if one of the clear calls threw.
            clearState = true;
        }
        
        return clearState;
    }
    
    @Override
    public void onLoadSuccess(AdListResult result) {
        if(result != null) {
            // A missing or empty list leaves the controller cache unchanged.
            if(result.getAds() == null || result.getAds().isEmpty()) {
                return;
            }
            PicksController.putCache(cacheKey, result.getAds());
            if(preloadImages) {
                GameLog.logActionMatch("FestivalAppLoader.onLoadSuccess  preLoadImage");
                GameUiUtils.preloadIcons(result.getAds(), context);
            }
        }
    }
    
    @Override
    public void onPreCache(AdListResult result) {
        if(result != null) {
            int stat = result.getResultCode();
            // Only result code 1 with at least one ad is cached.
            if(stat == 1) {
                if(result.getAds() == null || result.getAds().isEmpty()) {
                    return;
                }
                PicksController.putCache(cacheKey, result.getAds());
            }
        }
    }

    @Override
    protected AdListResult doInBackground(Void... params) {
        AdListResult adResult = null;
        AdRequest request = createAdRequest();
        if(lowPriority) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        }
        if(!isCancelled()) {
            // Codes stored for scene 3: 0 none, 12 every ad was filtered out, 20 a first-page
            // reply had code 1 and no ads, 21 the fetch returned null. A later pass overwrites an
            // earlier code only when it sets one.
            int noDataReason = 0;
            if(loadFromDb || !preloadImages) {
                adResult = loadFromCache();
                if(adResult != null) {
                    List<AdData> ads = adResult.getAds();
                    int totalCount = ads.size();

                    ArrayList<AdData> adListNew = new ArrayList<AdData>();
                    for(AdData ad : ads) {
                        if(ad != null) {
                            // Ads whose package is already installed are dropped; for example, 5
                            // stored ads that are all installed leave an empty list and reason 12.
                            if(!PackageUtils.isInstalled(context, ad.getPackageName())) {
                                adListNew.add(ad);
                            }
                        }
                    }
                    // The filtered list replaces the result's ads, so the handler sees only apps
                    // that are not installed.
                    adResult.setAds(adListNew);
                    
                    if(totalCount > 0 && adListNew.size() <= 0) {
                        noDataReason = 12;
                    }
                    
                    if(handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 10001;
                        msg.obj = adResult;
                        handler.sendMessage(msg);
                    }
                    log("  GameBox Picks 节日运营推荐的广告从缓存中加载成功");
                    GameLog.logActionMatch("BusinessAndProductAppLoader.doInBackground  LoadFromDb" 
                            + "  mRequestPosid:" + cacheKey
                            + "  result.getAds().size():" + adResult.getAds().size());
                }
            }
            
            if(preloadImages) {
                if(3 == scene) {
                    // Stamped before the fetch, so a failed request still records its time.
                    GameBoxPrefs.getInstance(context).setLastRequestTime(System.currentTimeMillis());
                }
                log("  GameBox Picks 节日运营推荐的广告预加载请求网络.........");
                URI adUri = buildUri(request);
                log("  Url:" + adUri);
                // Replaces any result from the store pass, so with preloadImages on the method
                // returns the network result, or null when the fetch fails.
                adResult = fetch(adUri);
                if(adResult != null) {
                    if(loadPage == 0) {
                        // On the first page stored ads are cleared before saveToCache is
                        // checked, so they are gone even when the new result is not saved.
                        clearStoredAds();
                        ArrayList<AdData> ads = adResult.getAds();
                        if(ads != null && !ads.isEmpty()) { // 新拉取数据非空
                            // onLoadPostProcess runs only if the save reports success.
                            if(saveToCache(adResult)) {
                                onLoadPostProcess(adResult);
                            }
                        } else if(adResult.getResultCode() == 1) {
                            if(3 == scene) {
                                noDataReason = 20;
                            }
                            ArrayList<AdData> list = new ArrayList<AdData>();
                            // Only a first-page reply with result code 1 and no ads caches an
                            // empty list; other empty replies leave the controller cache as it
                            // was.
                            PicksController.putCache(cacheKey, list);
                        }
                    }
                    
                    List<AdData> ads = adResult.getAds();
                    // This filter runs for every page; on page 0, saveToCache above received the
                    // list before hidden ads were dropped.
                    int totalCount = ads.size();

                    ArrayList<AdData> adListNew = new ArrayList<AdData>();
                    for(AdData ad : ads) {
                        if(ad != null) {
                            // Ads with hideState 1 are dropped from what the handler receives.
                            if(ad.hideState != 1) {
                                adListNew.add(ad);
                            }
                        }
                    }
                    adResult.setAds(adListNew);
                    
                    // Set only when the reply had ads and all of them were hidden; an empty reply
                    // keeps reason 20 or 0.
                    if(totalCount > 0 && adListNew.size() <= 0) {
                        noDataReason = 12;
                    }
                    
                    if(handler != null) {
                        Message msg = Message.obtain();
                        msg.what = 10001;
                        msg.obj = adResult;
                        handler.sendMessage(msg);
                    }
                    GameLog.logActionMatch("FestivalAppLoader.doInBackground  LoadFromNet"
                            + "  mRequestPosid:" + cacheKey
                            + "  result.getAds().size():" + adResult.getAds().size());
                }  else {
                    if(3 == scene) {
                        noDataReason = 21;
                    }
                }
            }
                
            if(3 == scene) {
                // Written even when no reason was set, so 0 replaces a code left by an earlier
                // run.
                GameBoxPrefs.getInstance(context).setNoDataReason(noDataReason);
                GameLog.logActionMatch("FestivalAppLoader.doInBackground  noDataReason:" + noDataReason);
            }
        }
        return adResult;
    }
}
