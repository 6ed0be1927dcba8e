/*
 * Drives the ad picks list for one game box screen. It loads pages of ads through background
 * loaders, fills a GameBoxPicksAdapter, and reports each load, cancel and timeout to a
 * PicksEventListener as numbered events. A first load shows the static per-scene cache cachedPicks
 * at once if it has the scene. Otherwise it waits for a stored-cache read, which posts message 2
 * to the controller's handler, with message 3 as the timeout; waitingForCache decides which of
 * these and the page-0 result may still reach the listener. Page-0 results replace the adapter
 * items and refill cachedPicks, while later pages are appended. cachedPicks is shared by all
 * instances and is cleared two hours after the last refresh.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.AbsListView;

import com.ixvotec.gamebox.base.BackgroundThread;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.cloudconfig.CloudConfig;
import com.ixvotec.gamebox.core.ActivityStyleHelper;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.ads.ExposureReporter;
import com.ixvotec.gamebox.ui.ads.RequestConfig;
import com.ixvotec.gamebox.ui.ads.request.AdRequest;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameBoxContentFragment;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.data.AdListResult;
import com.ixvotec.gamebox.ui.game.loader.BaseAdsLoader;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import android.os.AsyncTask;
import com.ixvotec.gamebox.util.DebugConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PicksController {
    /**
     * Static and bound to the main looper, so one pending clear is shared by every controller;
     * each scheduleCacheClear call from any instance moves that single clear time.
     */
    private static final CacheClearHandler clearHandler = new CacheClearHandler(Looper.getMainLooper());
    /**
     * Request modes passed to AdRequest.setRequestMode; load and refresh choose MODE_EXIT_GAME
     * when the hosting GameBoxActivity reports isExitGame, else MODE_DEFAULT.
     */
    private static final int MODE_ONE = 1;
    private static final int MODE_EXIT_GAME = 2;
    private static final int MODE_THREE = 3;
    private static final int MODE_DEFAULT = 1;
    public static final int POS_FIRST = 1;
    public static final int POS_SECOND = 2;
    public static final int POS_THIRD = 3;

    /**
     * Keys in the map built by buildPickItems: SLOT_FIRST maps to an Integer index, while keys 3
     * to 6 map to LoadParams.
     */
    public static final int SLOT_FIRST = 1;
    public static final int SLOT_SECOND = 2;
    public static final int SLOT_THIRD = 3;

    /**
     * Also used when the cloud value is below two seconds.
     */
    private static final long DEFAULT_TIMEOUT_MS = 10000L;

    /**
     * Ad type of the entry whose type array and ad ids drive fillPickSlots; buildPickItems removes
     * it from its working copy.
     */
    public static final int TYPE_BANNER_AD = 10000;
    public static final int TYPE_FEATURED_AD = 10001;
    /**
     * Two hours: scheduleCacheClear clears the cache this long after the last refresh.
     */
    private static final long REFRESH_INTERVAL_MS = 60000L * 60 * 2;
    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 2;
    /**
     * Per-scene lists keyed by the adapter's cache key, static so a later controller for the same
     * scene can show items at once; putCache and clearCache empty the lists they replace, so
     * readers must copy a stored list rather than keep it.
     */
    public static HashMap<String, ArrayList<AdData>> cachedPicks = new HashMap<>();
    /**
     * Looked up once per process by preloadFacebookAds and then reused.
     */
    private static String facebookId;
    private Context activity;
    private GameBoxPicksAdapter adapter;
    /**
     * Package names hidden by hideItem; filterHidden skips them until unhideItem removes them.
     */
    private HashSet<String> hiddenIds;
    private PicksEventListener callback;
    private PicksLoadTask loadTask;
    /**
     * Set when load or refresh starts a PicksLoadTask and cleared by that task's callbacks, so a
     * second load or refresh is ignored while one is in flight.
     */
    private boolean loading;
    /**
     * True from load until dispatchResult delivers a page-0 event or message 3 fires; after that,
     * message 2 and page-0 dispatches no longer reach the listener.
     */
    private boolean waitingForCache;
    /**
     * Page index used by refresh; load always requests page 0 and does not reset it.
     */
    private int page;
    private long timeOutMs = DEFAULT_TIMEOUT_MS;

    /**
     * Last non-null Boolean the listener returned from onEvent, exposed by hasMore.
     */
    private boolean hasNewItems = false;
    /**
     * Index of the first type-1016 ad in the list last given to buildPickItems, counted after the
     * banner entry was removed.
     */
    private int featuredIndex = -1;
    /**
     * Switch states keyed by ad type as a string; pickBestItem reads each one from
     * ActivityStyleHelper once, and only when its key is absent.
     */
    private HashMap<String, Boolean> switchStates;
    /**
     * 0 makes load also preload the other scenes; 1 keeps PicksLoadTask from setting channel 3.
     */
    private int sourceType = -1;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the controller. Message 1 inserts a loaded banner, 2 carries a stored-cache result, and 3 is
     * the stored-cache timeout.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj is the loaded banner and arg1 the slot position that was passed to
                // preloadFacebookAds.
                case 1:
                    if (adapter != null) {
                        adapter.addItemAt(msg.obj, msg.arg1);
                    }
                    return;
                case 2:
                    AdListResult result = (AdListResult) msg.obj;

                    if (callback != null) {
                        // Message 3 already fired and told the listener, so this late stored-cache
                        // result is ignored.
                        if (!waitingForCache) {
                            if (DebugConfig.DEBUG) {
                                Log.d("cmloader", "读取缓存已经超时");
                            }
                            return;
                        }
                        if (DebugConfig.DEBUG) {
                            Log.d("cmloader", "读取缓存完成");
                        }
                        // Disarms the timeout but leaves waitingForCache true, so the page-0
                        // network result can still be dispatched afterwards.
                        handler.removeMessages(3);
                        HashMap<Integer, Object> items = null;
                        if (null != result) {
                            items = buildPickItems(result.getAds());
                        }
                        // Event 0 with msg 0 and the pick map of the stored-cache list; a returned
                        // Boolean updates hasMore.
                        Boolean more = (Boolean) callback.onEvent(0, 0, items);
                        if (null != more) {
                            hasNewItems = more;
                        }
                    }
                    // Appends the stored-cache items to the adapter, skipping hidden and empty
                    // cards; this also runs when there is no listener.
                    applyPageResult(result);
                    return;
                case 3:
                    if (null != callback) {
                        // Cleared before notifying, so later stored-cache or page-0 results are
                        // dropped.
                        waitingForCache = false;
                        if (DebugConfig.DEBUG) {
                            Log.d("cmloader", "读取缓存超时");
                        }
                        // Uses the same event code 1 as onPreCache, with no payload.
                        Boolean more = (Boolean) callback.onEvent(1, null, null);
                        if (null != more) {
                            hasNewItems = more;
                        }
                    }
                    break;
            }
        }
    };

    public PicksController(Activity activity, PicksEventListener eventListener, int sourceType) {
        this.hiddenIds = new HashSet<>();

        this.switchStates = new HashMap<>();
        this.activity = activity;
        this.callback = eventListener;
        this.sourceType = sourceType;
        this.adapter = new GameBoxPicksAdapter(activity, this, handler, sourceType);

        // 获取云控的超时时长
        long time = CloudConfig.getLong("switch", "game_box_picks_time_out", DEFAULT_TIMEOUT_MS);
        // The cloud value is used only when it is at least 2000 ms; for example, 1500 is ignored
        // and 10000 stays, while 5000 replaces it.
        if (time >= 2 * 1000) {
            timeOutMs = time;
        }
    }

    public GameBoxPicksAdapter getAdapter() {
        return adapter;
    }

    public void setDecorator(GameBoxPicksAdapter.ItemDecorator decorator) {
        if (null != adapter) {
            adapter.setDecorator(decorator);
        }
    }

    /**
     * Returns null for a null or empty list; otherwise it returns a map from slot key to an
     * Integer index (key 1) or a LoadParams (keys 3 to 6). It works on a copy, so removing the
     * banner leaves the caller's list alone, but the AdData objects are shared and setDisplayStyle
     * changes them. Indices refer to the copy after the banner is removed: with the banner at 0
     * and a 1022 ad at 3, key 1 holds 2.
     */
    public HashMap<Integer, Object> buildPickItems(ArrayList<AdData> items) {
        HashMap<Integer, Object> pickAds = null;

        if (items != null && items.size() != 0) {
            items = new ArrayList<>(items);
            pickAds = new HashMap<>();
            // When both a 1022 and a 50000 entry exist, the 1022 one gets display style 0 and key
            // 1 points at the 50000 entry; otherwise key 1 points at the 1022 entry, if there is
            // one.
            int index = GameBoxPicksAdapter.findPosition(items, 1022, 0);
            int type = 50000;
            if (index >= 0 && GameBoxPicksAdapter.findPosition(items, type, 0) >= 0) {
                AdData ad = items.get(index);
                if (null != ad) {
                    ad.setDisplayStyle(0);
                }
            } else {
                type = 1022;
            }

            // Removed before the slot lookups, so every later index in the map is shifted down
            // past it.
            int pos = GameBoxPicksAdapter.findPosition(items, TYPE_BANNER_AD, 0);
            if (pos >= 0) {
                AdData adInfo = items.remove(pos);
                if (null != adInfo) {
                    fillPickSlots(pickAds, items, adInfo.getTypeArray(), adInfo.getAdIds());
                }
            }

            index = GameBoxPicksAdapter.findPosition(items, type, 0);
            if (index >= 0) {
                pickAds.put(SLOT_FIRST, index);
            }

            // Searched after the removal as well; the field is overwritten on every non-empty
            // call.
            featuredIndex = GameBoxPicksAdapter.findPosition(items, 1016, 0);
        }

        return pickAds;
    }

    /**
     * Only the first three entries of the type list are used, as keys 4, 5 and 6 with offsets 0, 2
     * and 4, and a missing ad id is passed as 0. For example, types [1018, 1024] and ids [5] look
     * up (1018, 5) for key 4 and (1024, 0) for key 5.
     */
    private void fillPickSlots(HashMap<Integer, Object> pickAds, ArrayList<AdData> items,
                               String typeArray, String adIds) {
        List<Integer> typeList = GameUiUtils.splitToIntList(typeArray);
        List<Integer> adIdList = GameUiUtils.splitToIntList(adIds);

        LoadParams params1 = new LoadParams();
        LoadParams params2 = new LoadParams();
        LoadParams params3 = new LoadParams();

        int typeSize = typeList.size();
        int idSize = adIdList.size();
        for (int i = 0; i < typeSize; i++) {
            int type = typeList.get(i);
            int adId = 0;
            if (idSize > i) {
                adId = adIdList.get(i);
            }

            int index = GameBoxPicksAdapter.findPosition(items, type, adId);
            if (index >= 0) {
                AdData ad = items.get(index);
                switch (i) {
                    case 0:
                        params1.position = index;
                        params1.offset = 0;

                        if (null != ad) {
                            params1.typeArray = ad.getTypeArray();
                            params1.adType = ad.getAdType();
                        }
                        break;
                    case 1:
                        params2.position = index;
                        params2.offset = 2;

                        if (null != ad) {
                            params2.typeArray = ad.getTypeArray();
                            params2.adType = ad.getAdType();
                        }
                        break;
                    case 2:
                        params3.position = index;
                        params3.offset = 4;

                        if (null != ad) {
                            params3.typeArray = ad.getTypeArray();
                            params3.adType = ad.getAdType();
                        }
                        break;
                }
            }

        }

        // A slot is added only when its lookup stored a non-negative position.
        if (params1.position >= 0) {
            pickAds.put(4, params1);
        }

        if (params2.position >= 0) {
            pickAds.put(5, params2);
        }

        if (params3.position >= 0) {
            pickAds.put(6, params3);
        }

        // Key 3 gets the card chosen by pickBestItem, but only when it has an ad type, a
        // non-negative position and a positive count.
        LoadParams param = pickBestItem(items);
        if (param != null && -1 != param.adType) {
            if (param.position >= 0 && param.count > 0) {
                pickAds.put(3, param);
            }
        }
    }

    /**
     * Shows cached items at once when cachedPicks has the scene; otherwise it arms message 3, so
     * the listener hears event 1 if nothing arrives within timeOutMs. The network task then starts
     * unless a load is already running.
     */
    public void load() {
        GameBoxContentFragment.lastLoadTime = SystemClock.uptimeMillis();
        waitingForCache = true;
        String scene = this.adapter.getCacheKey();
        if (cachedPicks.containsKey(scene)) {
            ArrayList<AdData> list = cachedPicks.get(scene);
            // Copied so that a later putCache or clearCache emptying the stored list does not
            // empty the adapter's items.
            list = new ArrayList<>(list);
            Boolean hasMore = (Boolean) callback.onEvent(0, 0,
                    buildPickItems(list));
            if (hasMore != null) {
                this.hasNewItems = hasMore;
            }
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        } else {
            handler.removeMessages(3);
            // Removing first keeps only one timeout pending across repeated loads.
            handler.sendEmptyMessageDelayed(3, timeOutMs);
        }

        if (!this.loading) {
            this.loading = true;

            int requestMode = MODE_DEFAULT;
            // activity must be a GameBoxActivity, or this cast throws ClassCastException.
            if (((GameBoxActivity) activity).isExitGame()) {
                requestMode = MODE_EXIT_GAME;
            }
            // cancel(true) makes the old task finish through onCancelled rather than deliver a
            // result after the new one starts.
            if ((this.loadTask != null)
                    && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                this.loadTask.cancel(true);
            }

            // With no in-memory entry for the scene, the task tries its own stored cache before the
            // network.
            boolean useStoredCache = !cachedPicks.containsKey(scene);
            this.loadTask = new PicksLoadTask(useStoredCache, 0, pageSize(), scene,
                    activity, requestMode);
            this.loadTask.execute();

            // Only for source type 0: warms the game center, sub and alt scenes. The first
            // argument of the last two loaders is true only when cachedPicks has no entry for that
            // scene, matching useStoredCache above.
            if (sourceType == 0) {
                //游戏中心Tab bar预加载
                String gameCenterScene = GameLaunchUtils.getGameCenterPosId();
                PicksPreloadTask preloadTask = new PicksPreloadTask(0, pageSize(), gameCenterScene,
                        activity, requestMode);
                preloadTask.execute();

                //新游戏预加载
                String newGameScene = GameLaunchUtils.getSubPosId();
                if (!TextUtils.isEmpty(newGameScene)) {
                    new BusinessAdsLoader(!cachedPicks.containsKey(newGameScene), 0,
                            getPrimarySize(), newGameScene, activity, true, null, requestMode,
                            2).execute();
                }

                String hotGameScene = GameLaunchUtils.getAltPosId();
                if (!TextUtils.isEmpty(hotGameScene)) {
                    new PicksAdLoader(!cachedPicks.containsKey(hotGameScene), 0,
                            getSecondarySize(), hotGameScene, activity, true, null, requestMode, 2).execute();
                }
            }
        }
    }

    /**
     * Requests the next page and appends it; ignored while a load runs, but the two-hour cache
     * clear is pushed back on every call.
     */
    public void refresh() {
        if (!this.loading) {
            this.loading = true;
            if ((this.loadTask != null)
                    && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                this.loadTask.cancel(true);
            }
            int requestMode = MODE_DEFAULT;
            if (((GameBoxActivity) activity).isExitGame()) {
                requestMode = MODE_EXIT_GAME;
            }
            // The counter starts at 0, so the first refresh asks for page 1.
            ++this.page;
            this.loadTask = new PicksLoadTask(false, this.page, pageSize(),
                    this.adapter.getCacheKey(), activity, requestMode);
            this.loadTask.execute();
        }

        scheduleCacheClear();
    }

    /**
     * Page size for the main and game center scenes; the sub and alt scenes use getPrimarySize and
     * getSecondarySize.
     */
    private static int pageSize() {
        return 15;
    }

    public static int getPrimarySize() {
        return 10;
    }

    public static int getSecondarySize() {
        return 10;
    }

    /**
     * Only one clear is ever pending, because the previous message is removed first.
     */
    private void scheduleCacheClear() {
        clearHandler.removeMessages(1);
        clearHandler.sendEmptyMessageDelayed(1, REFRESH_INTERVAL_MS);
    }

    /**
     * Appends each non-null, non-dropped item and reports its exposure even if addItem rejects it,
     * notifying once if any item was accepted. data must be non-null; returns whether anything was
     * added.
     */
    private boolean applyPageResult(AdListResult data) {
        boolean changed = false;

        if (data.getAds() != null) {
            for (AdData item : data.getAds()) {
                if ((item == null) || (shouldDrop(item)))
                    continue;
                reportExposure(item);
                if (this.adapter.addItem(item)) {
                    changed = true;
                }
            }
            if (changed)
                this.adapter.notifyDataSetChanged();
        }

        return changed;
    }

    /**
     * Replaces the adapter contents with items, editing the list in place: dropped entries are
     * removed and the rest get 1-based positions. For example, [A, null, B] becomes [A, B] with B
     * at position 2. A copy then goes into cachedPicks under the adapter's key.
     */
    private void applyItems(ArrayList<AdData> items) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                AdData item = items.get(i);
                if ((item == null) || (shouldDrop(item))) {
                    items.remove(i);
                    // Steps back so the element that shifted into slot i is checked next.
                    i--;
                    continue;
                }
                setItemIndex(item, i + 1);
                reportExposure(item);
            }

            putCache(this.adapter.getCacheKey(), items);

            this.adapter.setItems(items);
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * True for an ad marked hidden, or for one of eight card types whose sub-ad list is null or
     * empty.
     */
    protected boolean shouldDrop(AdData ad) {
        // 这些类型没有子项时不展示
        boolean emptyCard = ad.getAdType() == 1015
                || ad.getAdType() == 1018
                || ad.getAdType() == 1024
                || ad.getAdType() == 1025
                || ad.getAdType() == 1027
                || ad.getAdType() == 1028
                || ad.getAdType() == 1029
                || ad.getAdType() == 1045;
        // Clears the flag for any other type, or for a card that has sub ads.
        if (!emptyCard || (null != ad.getSubAds() && !ad.getSubAds().isEmpty())) {
            emptyCard = false;
        }

        return ad.isHidden() || emptyCard;
    }

    /**
     * Reports the ad and each of its sub ads that still need a show report, grouped under the
     * activity's hash code and the adapter's cache key; stopLoading clears that group.
     */
    protected void reportExposure(AdData ad) {
        if (ad != null && ad.needReportShow()) {
            ExposureReporter.getInstance().reportShow(activity.hashCode(), ad.getId(), ad.getPackageName(),
                    adapter.getCacheKey(),
                    "g");
        }

        if (null != ad && null != ad.getSubAds() && !ad.getSubAds().isEmpty()) {
            for (AdData subAd : ad.getSubAds()) {
                if (null != subAd && subAd.needReportShow()) {
                    ExposureReporter.getInstance().reportShow(
                            activity.hashCode(),
                            subAd.getId(),
                            subAd.getPackageName(),
                            adapter.getCacheKey(),
                            "g");
                }
            }

        }
    }

    /**
     * Cancels the running task, disarms the stored-cache timeout, drops this activity's exposure
     * records and releases the adapter.
     */
    public void stopLoading() {
        if ((this.loadTask != null)
                && (this.loadTask.getStatus() == AsyncTask.Status.RUNNING)) {
            this.loadTask.cancel(true);
        }

        this.handler.removeMessages(3);
        ExposureReporter.getInstance().clear(this.activity.hashCode());

        adapter.release();
    }

    /**
     * Starts three banner loads for one slot; each success posts message 1, so up to three banners
     * can be inserted at slotPosition.
     */
    public void preloadFacebookAds(int slotPosition) {
        if (facebookId == null) {
            facebookId = GameBoxManager.getInstance().getMetaData(
                    GameBoxManager.AuthorityConfig.KEY_FACEBOOK_ID);
            // Falls back to a fixed string when the metadata has no id.
            if (facebookId == null) {
                facebookId = "YOUR_FACEBOOK_PLACEMENT_ID";
            }
        }

        for (int i = 0; i < 3; i++) {
            BannerAd bannerAd = new BannerAd(activity, 9, facebookId);
            bannerAd.setListener(new FacebookAdListener(bannerAd, slotPosition));
            // A failing load is logged and the remaining loads still start.
            try {
                bannerAd.load();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a new list, empty for null input, without null entries, entries whose hideState is
     * 1, or packages in hiddenIds.
     */
    public List<AdData> filterHidden(List<AdData> list) {

        List<AdData> items = new ArrayList<>();
        if (list != null) {
            for (AdData item : list) {
                if (item != null && item.hideState != 1
                        && !hiddenIds.contains(item.getPackageName())) {
                    items.add(item);
                }
            }
        }

        return items;
    }


    public void unhideItem(String packageName){
        hiddenIds.remove(packageName);
    }

    /**
     * Ignored for an empty package name or a missing adapter; the package stays filtered by
     * filterHidden until unhideItem.
     */
    public void hideItem(String packageName) {
        if (adapter != null) {
            if (!TextUtils.isEmpty(packageName)) {
                hiddenIds.add(packageName);
                adapter.notifyPackageEvent(packageName);
                adapter.removeItemByPackage(packageName);
            }
        }
    }

    /**
     * Delegates to refreshInstalledState; nothing is removed here.
     */
    public void removeItem(String packageName) {
        adapter.refreshInstalledState(packageName);
    }

    public void onScroll(AbsListView view, int scrollState) {
        adapter.onScrollStateChanged(view, scrollState);
    }

    /**
     * Static warm-up of up to four scenes; each is skipped when its flag is off or its position id
     * is empty. The two PicksPreloadTask runs store their results in cachedPicks for later
     * controllers.
     */
    public static void preloadAll(Context context, PreloadFlags flags) {
        String mainPosId = GameLaunchUtils.getMainPosId();
        if (flags.showBigPicks && !TextUtils.isEmpty(mainPosId)) {
            PicksPreloadTask preloadTask = new PicksPreloadTask(0, pageSize(), mainPosId,
                    context, MODE_DEFAULT);
            preloadTask.execute();
        }

        String gameCenterPosId = GameLaunchUtils.getGameCenterPosId();
        if (flags.showBannerPicks && !TextUtils.isEmpty(gameCenterPosId)) {
            PicksPreloadTask preloadTask = new PicksPreloadTask(0, pageSize(), gameCenterPosId,
                    context, MODE_DEFAULT);
            preloadTask.execute();
        }

        String newGamePosId = GameLaunchUtils.getSubPosId();
        if (flags.showFeedPicks && !TextUtils.isEmpty(newGamePosId)) {
            BusinessAdsLoader loader = new BusinessAdsLoader(false, 0, getPrimarySize(), newGamePosId,
                    context, true, null, MODE_DEFAULT,
                    1);
            loader.execute();
        }

        String hotGamePosId = GameLaunchUtils.getAltPosId();
        if (flags.showNativePicks && !TextUtils.isEmpty(hotGamePosId)) {
            PicksAdLoader preloadTask = new PicksAdLoader(false, 0, getSecondarySize(), hotGamePosId, context, true, null,
                    MODE_DEFAULT, 1);
            preloadTask.execute();
        }
    }

    /**
     * Shared by both task types. The last request time is sent in whole seconds truncated to int,
     * so 125900 ms is sent as 125.
     */
    public static void fillRequestParams(AdRequest request, String scene) {
        request.setRequestTag(GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getRequestTag());
        request.setLastRequestTime((int) (GameBoxPrefs.getInstance(GameBoxManager.getAppContext())
                .getLastRequestTime() / 1000));
        request.setProtocol(6);
        request.setExtra(String.valueOf(RequestConfig.getValue()));
    }

    /**
     * Stores a copy of items and empties the old stored list in place, so anyone still holding
     * that old list sees it cleared.
     */
    public static void putCache(String scene, ArrayList<AdData> items) {
        if (cachedPicks.containsKey(scene)) {
            ArrayList<AdData> old = cachedPicks.get(scene);
            cachedPicks.put(scene, new ArrayList<>(items));

            if (null != old) {
                old.clear();
            }
        } else {
            cachedPicks.put(scene, new ArrayList<>(items));
        }
    }

    /**
     * Swaps in a new map before clearing the old lists, so cachedPicks never points at a map whose
     * lists are being emptied.
     */
    public static void clearCache() {
        if (cachedPicks != null) {
            HashMap<String, ArrayList<AdData>> now = cachedPicks;
            cachedPicks = new HashMap<>();

            for (Map.Entry<String, ArrayList<AdData>> entry : now.entrySet()) {
                ArrayList<AdData> value = entry.getValue();
                if (null != value) {
                    value.clear();
                }
            }
        }
    }

    /**
     * Same adapter steps as onResume: resume banners, then pause cards.
     */
    public void bindListView(AbsListView listView) {
        if (null != adapter) {
            adapter.resumeBanners();

            adapter.pauseCards();
        }

    }

    public void onResume() {
        if (null != adapter) {
            adapter.resumeBanners();
            adapter.pauseCards();
        }

    }

    /**
     * Flags passed to preloadAll to choose which scenes to warm.
     */
    public static class PreloadFlags {
        public boolean showBigPicks = true;
        public boolean showBannerPicks = true;
        public boolean showFeedPicks = true;
        public boolean showExtraPicks = true;
        public boolean showNativePicks = true;

        public PreloadFlags(boolean showBigPicks, boolean showBannerPicks,
                            boolean showFeedPicks, boolean showExtraPicks,
                            boolean showNativePicks) {
            this.showBigPicks = showBigPicks;
            this.showBannerPicks = showBannerPicks;
            this.showFeedPicks = showFeedPicks;
            this.showExtraPicks = showExtraPicks;
            this.showNativePicks = showNativePicks;
        }
    }

    /**
     * Only onAdLoaded acts: it posts message 1 with the banner and slot to the controller's
     * handler, so the insertion runs on that handler's thread.
     */
    private class FacebookAdListener implements BannerAd.BannerAdListener {

        private BannerAd bannerAd;
        private int slotPosition;

        public FacebookAdListener(BannerAd bannerAd, int slotPosition) {
            this.bannerAd = bannerAd;
            this.slotPosition = slotPosition;
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onAdLoaded(Ad ad) {
            Message message = handler.obtainMessage(1);
            message.obj = bannerAd;
            message.arg1 = slotPosition;
            handler.sendMessage(message);
        }

        @Override
        public void onError(Ad ad, AdError error) {

        }

        @Override
        public void onAdShown(Ad ad) {
        }

    }

    /**
     * Loads one page for the adapter's scene. Page 0 may read the stored cache first and then the
     * network; results come back through dispatchResult and then applyItems or applyPageResult.
     */
    private class PicksLoadTask extends BaseAdsLoader {
        private boolean useCache;
        private Context context = null;
        private int requestMode = MODE_DEFAULT;

        public PicksLoadTask(boolean useCache, int loadPage, int pageSize,
                             String scene, Context context, int requestMode) {
            super(loadPage, pageSize, scene);
            this.useCache = useCache;
            this.context = context;
            this.requestMode = requestMode;
        }

        @Override
        protected AdRequest createAdRequest() {
            AdRequest request = super.createAdRequest();
            fillRequestParams(request, adapter.getCacheKey());
            // Channel 3 is set unless the mid is "111" or the controller's sourceType is 1.
            if (!GameBoxManager.getInstance().getMid().equals("111") && 1 != sourceType) {
                request.setChannel("3");
            }
            request.setRequestMode(requestMode);
            return request;
        }

        @Override
        protected AdListResult doInBackground(Void... params) {
            AdListResult result = null;
            log("  GameBox Picks doInBackground");
            AdRequest request = createAdRequest();

            if (!this.isCancelled()) {
                log("  GameBox Picks load page:" + this.loadPage);
                // Stored-cache read: a hit posts message 2 and reports the saved cache type, and a
                // miss reports type 3.
                if ((this.loadPage == 0) && (this.useCache)) {
                    AdListResult cached = loadFromCache();
                    if (cached != null) {
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = cached;
                        handler.sendMessage(message);
                        log("  GameBox Picks从缓存中加载成功");
                        GameReporter.report(0, null, "", 0, getCacheType(adapter.getCacheKey()), 0, getPosId());
                    } else {
                        GameReporter.report(0, null, "", 0, 3, 0, getPosId());
                    }
                } else if ((this.loadPage == 0) && (!this.useCache)) {
                    GameReporter.report(0, null, "", 0, getCacheType(adapter.getCacheKey()), 0, getPosId());
                }

                if (!this.isCancelled()) {
                    log("  GameBox Picks请求网络.........");
                    URI uri = this.buildUri(request);
                    log("  Url:" + uri);
                    AdListResult fetched = fetch(uri);
                    if (!this.isCancelled()) {
                        if (fetched != null) {
                            // The arranged list replaces the fetched ads only when it is
                            // non-empty; otherwise fetched keeps its raw ads.
                            ArrayList<AdData> list = PicksAdUtils
                                    .arrangeAds(context, fetched.getAds());
                            if ((list != null) && (!list.isEmpty())) {
                                fetched.setAds(list);
                                // 只加载首页广告, 才填充缓存
                                if (this.loadPage == 0) {
                                    // Page 0 only: stored ads are cleared before saving, and cache
                                    // type 2 is written only when the save succeeds.
                                    clearStoredAds();
                                    if (saveToCache(fetched)) {
                                        onLoadPostProcess(fetched);
                                    }
                                }
                            }
                        }
                        // A cancelled task returns null; otherwise the fetch result is returned as
                        // it stands, null included.
                        result = fetched;
                    }
                }
            }
            return result;
        }

        /**
         * A loadType of 1 sends event 0 with msg 1, otherwise msg 0. Page 0 replaces the adapter
         * items and later pages append; loading is cleared only for a non-null result.
         */
        @Override
        public void onLoadSuccess(AdListResult result) {
            super.onLoadSuccess(result);
            if (result != null) {
                boolean preCache = true;
                if (result.getLoadType() == 1) {
                    preCache = false;
                }
                if (callback != null) {
                    dispatchResult(0,
                            preCache ? 0 : 1, buildPickItems(result.getAds()));
                }
                if (loadPage == 0) {
                    applyItems(result.getAds());
                } else {
                    applyPageResult(result);
                }
                loading = false;
            }
        }

        @Override
        protected void onLoadPostProcess(AdListResult result) {
            super.onLoadPostProcess(result);
            saveCacheType(2);
        }

        /**
         * Written under the position id; this task writes 2 and PicksPreloadTask writes 1.
         */
        public void saveCacheType(int value) {
            Context appContext = GameBoxManager.getAppContext();
            appContext
                    .getSharedPreferences("market_config", Context.MODE_PRIVATE)
                    .edit().putInt(getPosId() + "_gamebox_cache_type", value)
                    .commit();
        }

        /**
         * Reads the key built from the given cache key, and returns 3 when nothing was written.
         */
        public int getCacheType(String cacheKey) {
            Context appContext = GameBoxManager.getAppContext();
            SharedPreferences sharedPreferences = appContext.getSharedPreferences("market_config", Context.MODE_PRIVATE);
            return sharedPreferences.getInt(
                    cacheKey + "_gamebox_cache_type",
                    3);
        }

        /**
         * Event 1 carries Integer 1 when loadType is 1, else null. Only loadType-1 results are
         * applied to the adapter, and loading is cleared in every case.
         */
        @Override
        public void onPreCache(AdListResult result) {
            Integer more = null;

            if ((result != null) && (result.getLoadType() == 1)) {
                more = 1;
            }

            if (callback != null) {
                dispatchResult(1, more, null);
            }
            if ((result != null) && (result.getLoadType() == 1)) {
                if (loadPage == 0) {
                    applyItems(result.getAds());
                } else {
                    applyPageResult(result);
                }
            }
            loading = false;
        }

        @Override
        public void onCancelled() {
            if (callback != null) {
                dispatchResult(2,
                        null, null);
            }
            loading = false;
        }

        @Override
        protected void onTimeout() {
            if (callback != null) {
                dispatchResult(3,
                        null, null);
            }
            loading = false;
        }

        /**
         * 回调事件分发
         */
        private boolean dispatchResult(int eventType, Object msg,
                                       HashMap<Integer, Object> items) {
            // Page-0 events reach the listener only while waitingForCache is true, and the first
            // one clears it, so once message 3 has fired or an earlier page-0 event has gone out,
            // the rest are dropped. Later pages always pass. Returns false only for such a dropped
            // event.
            boolean dispatched = false;

            if (callback != null) {
                if (loadPage == 0) {
                    // 首页只响应仍在等待中的回调
                    if (!waitingForCache) {
                        return dispatched;
                    }
                    waitingForCache = false;
                    Boolean more = (Boolean) callback.onEvent(eventType, msg,
                            items);
                    if (null != more) {
                        hasNewItems = more;
                    }
                } else {
                    Boolean more = (Boolean) callback.onEvent(eventType, msg,
                            items);
                    if (null != more) {
                        hasNewItems = more;
                    }
                }
            }

            return true;
        }
    }

    /**
     * Message 1 clears all of cachedPicks; it is posted by scheduleCacheClear.
     */
    private static class CacheClearHandler extends Handler {
        public CacheClearHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PicksController.clearCache();
                    break;
            }
        }
    }

    /**
     * Static loader that only warms a scene: it has no adapter or listener, fills cachedPicks and
     * the stored cache, and preloads icons.
     */
    private static class PicksPreloadTask extends BaseAdsLoader {
        private Context context = null;
        private int requestMode = MODE_DEFAULT;

        public PicksPreloadTask(int loadPage, int pageSize, String scene,
                                Context context, int requestMode) {
            super(loadPage, pageSize, scene);
            this.context = context;
            this.requestMode = requestMode;
        }

        @Override
        protected AdRequest createAdRequest() {
            AdRequest request = super.createAdRequest();
            fillRequestParams(request, request.scene);
            // Channel 3 is set unless the mid is "111" or this is the game center position,
            // compared ignoring case.
            if (!GameBoxManager.getInstance().getMid().equals("111") && !getPosId().equalsIgnoreCase(GameLaunchUtils.getGameCenterPosId())) {
                request.setChannel("3");
            }
            request.setRequestMode(requestMode);
            return request;
        }

        @Override
        public void onLoadSuccess(AdListResult result) {
            // Empty or null results leave cachedPicks untouched.
            if (result != null && result.getAds() != null && !result.getAds().isEmpty()) {
                putCache(cacheKey, result.getAds());

                GameUiUtils.preloadIcons(result.getAds(), context);
            }
        }

        @Override
        public void onPreCache(AdListResult result) {
            if ((result != null) && (result.getLoadType() == 1) && result.getAds() != null
                    && !result.getAds().isEmpty()) {
                putCache(cacheKey, result.getAds());
            }
        }

        @Override
        protected AdListResult doInBackground(Void... params) {
            AdListResult result = null;
            AdRequest request = createAdRequest();

            // lowPriority comes from BaseAdsLoader; when it is set, the worker thread drops to
            // background priority before the fetch.
            if (lowPriority) {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            }

            log("  GameBox Picks预加载请求网络.........");
            URI uri = buildUri(request);
            log("  Url:" + uri);
            result = fetch(uri);

            // Page 0 with ads: the stored cache is replaced, and cache type 1 is recorded on a
            // successful save.
            if ((result != null) && loadPage == 0) {
                ArrayList<AdData> list = result.getAds();
                if (list != null && !list.isEmpty()) {
                    clearStoredAds();
                    if (saveToCache(result)) {
                        onLoadPostProcess(result);
                    }
                }
            }
            return result;
        }

        @Override
        protected void onLoadPostProcess(AdListResult result) {
            super.onLoadPostProcess(result);
            saveCacheType(1);
        }

        /**
         * Same preferences key as PicksLoadTask.saveCacheType, written here with value 1.
         */
        public void saveCacheType(int value) {
            Context appContext = GameBoxManager.getAppContext();
            appContext
                    .getSharedPreferences("market_config", Context.MODE_PRIVATE)
                    .edit().putInt(getPosId() + "_gamebox_cache_type", value)
                    .commit();
        }
    }

    /**
     * Finds the first qualifying 1018, 1024 and 1025 cards and returns one by priority 1018, then
     * 1024, then 1025, or null for no match or empty input. A card qualifies when
     * checkPackageChange accepts its sub ads and hasNewDayRecord is true for its type. For
     * example, a qualifying 1025 at index 2 and a 1024 at index 5 return the 1024 params with
     * position 5. It also fills switchStates.
     */
    public LoadParams pickBestItem(ArrayList<AdData> data) {
        if (data != null && !data.isEmpty()) {
            LoadParams params18 = new LoadParams();
            LoadParams params24 = new LoadParams();
            LoadParams params25 = new LoadParams();

            int N = data.size();
            for (int p = 0; p < N; p++) {
                AdData ad = data.get(p);
                if (ad != null) {
                    switch (ad.getAdType()) {
                        case 1018:
                            // The count is reset only while no 1018 has been chosen, before
                            // checkPackageChange receives params18.
                            if (-1 == params18.adType) {
                                params18.count = 0;
                            }
                            if (-1 == params18.adType && GameUiUtils.getInstance().checkPackageChange(1018, ad.getSubAds(), params18) && GameUiUtils.getInstance().hasNewDayRecord(1018)) {
                                params18.adType = 1018;
                                params18.position = p;
                                params18.typeArray = ad.getTypeArray();
                                params18.ad = ad;
                            }
                            break;
                        case 1024:
                            // For this type, only visible sub ads, capped at
                            // GamePicksBannerLayout.MAX_BANNERS, are checked.
                            List<AdData> visibleAds = filterHidden(ad.getSubAds());

                            int size = visibleAds.size();
                            int count = (GamePicksBannerLayout.MAX_BANNERS < size) ? GamePicksBannerLayout.MAX_BANNERS : size;
                            final List<AdData> mixAds = new ArrayList<>();
                            for (int k = 0; k < count; k++) {
                                AdData adData = visibleAds.get(k);
                                if (null != adData) {
                                    mixAds.add(adData);
                                }
                            }
                            if (-1 == params24.adType) {
                                params24.count = 0;
                            }
                            if (-1 == params24.adType && GameUiUtils.getInstance().checkPackageChange(1024, mixAds, params24) && GameUiUtils.getInstance().hasNewDayRecord(1024)) {
                                params24.adType = 1024;
                                params24.position = p;
                                params24.typeArray = ad.getTypeArray();
                                params24.ad = ad;
                            }
                            break;
                        case 1025:
                            if (-1 == params25.adType) {
                                params25.count = 0;
                            }
                            if (-1 == params25.adType && GameUiUtils.getInstance().checkPackageChange(1025, ad.getSubAds(), params25) && GameUiUtils.getInstance().hasNewDayRecord(1025)) {
                                params25.adType = 1025;
                                params25.position = p;
                                params25.typeArray = ad.getTypeArray();

                                params25.ad = ad;
                            }
                            break;
                    }
                }
            }

            // Each switch is read from ActivityStyleHelper only when its key is absent, so later
            // setSwitch calls are not seen until clearSwitch removes the key.
            if (!switchStates.containsKey(String.valueOf(1018))) {
                switchStates.put(String.valueOf(1018), ActivityStyleHelper.getInstance(activity).isSwitch1018On());
            }
            if (!switchStates.containsKey(String.valueOf(1024))) {
                switchStates.put(String.valueOf(1024), ActivityStyleHelper.getInstance(activity).isSwitch1024On());
            }
            if (!switchStates.containsKey(String.valueOf(1025))) {
                switchStates.put(String.valueOf(1025), ActivityStyleHelper.getInstance(activity).isSwitch1025On());
            }
            if (!switchStates.containsKey(String.valueOf(1027))) {
                switchStates.put(String.valueOf(1027), ActivityStyleHelper.getInstance(activity).isSwitch1027On());
            }
            if (!switchStates.containsKey(String.valueOf(1028))) {
                switchStates.put(String.valueOf(1028), ActivityStyleHelper.getInstance(activity).isSwitch1028On());
            }
            if (!switchStates.containsKey(String.valueOf(1045))) {
                switchStates.put(String.valueOf(1045), ActivityStyleHelper.getInstance(activity).isSwitch1045On());
            }

            if (-1 != params18.adType) {
                return params18;
            }

            if (-1 != params24.adType) {
                return params24;
            }

            if (-1 != params25.adType) {
                return params25;
            }

            return null;
        }
        return null;
    }

    /**
     * False for any type whose state pickBestItem has not cached.
     */
    public boolean isSwitchEnabled(int type) {
        String key = String.valueOf(type);
        return switchStates.containsKey(key) ? switchStates.get(key) : false;
    }

    public PicksPreloadCcontainer getPreloadContainer() {
        return adapter.getPreloadContainer();
    }

    public void setScrollPosition(int position) {
        adapter.preloadFrom(position);
    }

    public void updateRange(int start, int end) {
        adapter.flushPending(start, end);
    }

    public void pause() {
        adapter.suspendPreload();
    }

    /**
     * Same as pause: only suspends adapter preloading.
     */
    public void destroy() {
        adapter.suspendPreload();
    }

    /**
     * Persists the switch on BackgroundThread and ignores unknown types. switchStates is not
     * updated, so use clearSwitch to make pickBestItem read the value again.
     */
    public void setSwitch(final int type, final boolean active) {
        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                switch (type) {
                    case 1018:
                        ActivityStyleHelper.getInstance(activity).setSwitch1018On(active);
                        break;
                    case 1024:
                        ActivityStyleHelper.getInstance(activity).setSwitch1024On(active);
                        break;
                    case 1025:
                        ActivityStyleHelper.getInstance(activity).setSwitch1025On(active);
                        break;
                    case 1027:
                        ActivityStyleHelper.getInstance(activity).setSwitch1027On(active);
                        break;
                    case 1028:
                        ActivityStyleHelper.getInstance(activity).setSwitch1028On(active);
                        break;
                    case 1045:
                        ActivityStyleHelper.getInstance(activity).setSwitch1045On(active);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public boolean hasMore() {
        return this.hasNewItems;
    }

    public int getFeaturedIndex() {
        return this.featuredIndex;
    }

    /**
     * Sets the ad's position and copies the same position onto every non-null sub ad.
     */
    public static void setItemIndex(AdData ad, int index) {
        if (null != ad) {
            ad.setPosition(index);

            List<AdData> ads = ad.getSubAds();
            if (null != ads && !ads.isEmpty()) {
                for (AdData adData : ads) {
                    if (null != adData) {
                        adData.setPosition(ad.getPosition());
                    }
                }
            }
        }

    }


    /**
     * Removing the key makes isSwitchEnabled return false until the next pickBestItem reloads the
     * state.
     */
    public void clearSwitch(int type) {
        String key = String.valueOf(type);
        if (switchStates.containsKey(key)) {
            switchStates.remove(key);
        }
    }
}
