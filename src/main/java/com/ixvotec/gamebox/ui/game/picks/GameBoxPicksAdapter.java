/*
 * Backs a list view of picks: holds a list of AdData, maps each item's ad type to one of 13 view
 * types, and builds or rebinds a row view for each, wrapping every row in a PicksCardFrameView
 * after first letting a PicksPresenter supply the content. Scroll callbacks set the flags
 * isScrollIdle, hasScrolled, isListReady and lastVisibleLimit, which then decide whether rows may
 * download, whether exposure is reported and whether banners autoplay. Fb ad lists are kept per
 * position in fbAdsByPosition; they are filled by addItemAt after preload requests go through the
 * controller. Card holders, banner layouts and frame views are tracked as they are created, so
 * that broadcast calls reach them and release() can tear them down.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.ImageLoader;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.detail.AppDetailNavigator;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import com.ixvotec.gamebox.base.util.system.ConnectivityUtil;

public class GameBoxPicksAdapter extends GameBoxBaseAdapterImp {

    /**
     * View type ids run 0 to 12 with no gaps, which is what lets getViewTypeCount return 13; a new
     * type needs the next id and a higher count.
     */
    public static final int TYPE_AD = 0;
    public static final int TYPE_CARD = 1;
    public static final int TYPE_FB_AD = 2;
    public static final int TYPE_BANNER = 3;
    public static final int TYPE_GAME_CARD = 4;
    public static final int TYPE_BANNER_5 = 5;
    public static final int TYPE_HTML_CARD = 6;
    public static final int TYPE_BANNER_7 = 7;
    public static final int TYPE_PADDING = 8;
    public static final int TYPE_BANNER_9 = 9;
    public static final int TYPE_BANNER_10 = 10;
    public static final int TYPE_HTML_BANNER = 11;
    public static final int TYPE_BANNER_12 = 12;

    /**
     * Upper bound on how many rows the pending preload runnable in notifyDataSetChanged asks the
     * presenter to preload.
     */
    private static final int MAX_AD_PRELOAD = 7;
    private static final int MAX_BANNER_PRELOAD = 3;
    private static final String LOG_TAG = "picks_adapter";

    /**
     * Key under which an fb ad list can be stored (for example through addItemAt) and handed to
     * the first fb row that has no list of its own.
     */
    public static final int SHARED_AD_POSITION = 1000000;
    protected Activity activity;
    private Handler handler;
    private ArrayList<AdData> items = new ArrayList<AdData>();
    /**
     * Keyed by String.valueOf(position); an empty list marks a preload request that is still
     * waiting for ads, and createFbAdView hides the row while it is empty.
     */
    private HashMap<String, List> fbAdsByPosition = new HashMap<String, List>();
    private PicksController adController;
    /**
     * Package names of items accepted by addItem, used to reject duplicates; setItems does not
     * fill it.
     */
    private HashSet<String> itemPackages = new HashSet<String>();
    private List<RecommendCardView> cardHolders = new ArrayList<RecommendCardView>();
    private List<PicksGameCardHolder> gameCardHolders = new ArrayList<PicksGameCardHolder>();
    /**
     * Becomes false during a fling; it is passed as the allow-download flag to binders and it
     * gates exposure reports and banner exposure checks.
     */
    private boolean isScrollIdle = true;
    private boolean hasScrolled = false;
    private boolean hasReportedShown = false;
    private boolean hasAdLoaded = false;
    private boolean isListReady = false;
    /**
     * Stays -1 until the first scroll; updateLastVisible sets it only once.
     */
    private int lastVisibleLimit = -1;
    private ArrayList<GamePicksBannerLayout> bannerLayouts;
    private ItemDecorator decorator;
    /**
     * Last state seen by handleScrollState, kept so that only transitions into or out of idle
     * toggle banner autoplay.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private boolean useNewLayout = false;
    private boolean layoutChecked = false;
    /**
     * Only one fb row can take over the shared list stored under SHARED_AD_POSITION; binding it
     * clears this flag.
     */
    private boolean firstAdPending = true;
    /**
     * Set once any fb preload has been issued, so that requestInitialAds does nothing after that.
     */
    private boolean initialAdsRequested = false;
    private int unusedPosition = -1;
    /**
     * Highest position getView has served; the pending preload starts right after it.
     */
    private int maxViewedPosition = -1;
    private PicksPresenter presenter = null;
    /**
     * The first notifyDataSetChanged builds pendingPreload; every later call schedules a presenter
     * refresh instead. Nothing in the code resets it.
     */
    private boolean notifyPending = false;
    private ArrayList<PicksCardFrameView> frameViews = null;
    private Runnable pendingPreload = null;
    /**
     * 0 selects the main position id and 1 the game center id in getCacheKey; the value is also
     * passed on to the card and banner binders.
     */
    private int displayMode = -1;
    private String cacheKey;
    protected LayoutInflater inflater;

    /**
     * The presenter is created here with this adapter, and release() sets it to null, so code that
     * uses it must run between the two.
     */
    public GameBoxPicksAdapter(Activity activity, PicksController controller, Handler handler, int mode) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.adController = controller;
        this.handler = handler;
        bannerLayouts = new ArrayList<GamePicksBannerLayout>(1);
        presenter = new PicksPresenter(activity, this);
        displayMode = mode;
    }

    @Override
    public synchronized String getCacheKey() {
        if (cacheKey == null) {
            if (displayMode == 0) {
                cacheKey = GameLaunchUtils.getMainPosId();
            } else if (1 == displayMode) {
                cacheKey = GameLaunchUtils.getGameCenterPosId();
            }
        }
        return cacheKey;
    }

    public void setDecorator(ItemDecorator d) {
        decorator = d;
    }

    /**
     * Whatever decorateView returns is the view getView hands back to the list, so a decorator may
     * wrap or replace the frame.
     */
    public interface ItemDecorator {
        View decorateView(View v, int position);
    }

    /**
     * Save data
     */
    public synchronized void setItems(ArrayList<AdData> data) {
        //the data can be  random, so add a protection
        if (data != null) {
            // Takes a copy of the input, then drops only the first item of ad type 10000; for
            // example [A, B(10000), C(10000)] becomes [A, C(10000)]. A null argument keeps the
            // current items. Nothing is notified and itemPackages is left unchanged.
            items = new ArrayList<AdData>(data);
            //drop the first item of type 10000
            int positionOfAd = -1;
            for (int i = 0; i < items.size(); i++) {
                AdData item = items.get(i);
                if (item != null && item.getAdType() == 10000) {
                    positionOfAd = i;
                    break;
                }
            }
            if (positionOfAd >= 0) {
                items.remove(positionOfAd);
            }

        }
    }

    /**
     * Get count
     *
     * @return int
     */
    @Override
    public synchronized int getCount() {
        // Counts only the top-level items; sub-ads inside an item don't add rows.
        return null != items ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }


    public synchronized AdData getItemAt(int position) {
        // A position at or past the end yields null instead of throwing.
        return null != items && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One more than the highest TYPE_ constant, so every value getViewType returns is a valid
        // type index.
        return 13;
    }

    /**
     * Retrieve the position of associated data from the adtype
     *
     * @param data       data to find
     * @param adType     adtype to find
     * @param occurrence the occurrence to return, start from 0
     */
    public static int findPosition(ArrayList<AdData> data, int adType, int occurrence) {
        // Gathers every index whose ad type matches, then picks one: a negative occurrence gives
        // the first match, an occurrence in range gives that match, and a larger one gives the
        // last; no match or null data gives -1. With matches at [2, 5, 9], occurrence 1 gives 5,
        // occurrence 7 gives 9 and -1 gives 2.
        int pos = -1;
        if (data != null) {
            ArrayList<Integer> positions = new ArrayList<Integer>();
            for (int i = 0; i < data.size(); i++) {
                AdData item = data.get(i);
                if (item != null && item.getAdType() == adType) {
                    positions.add(Integer.valueOf(i));
                }
            }

            int count = positions.size();
            pos = count <= 0 ? -1 : //
                    occurrence < 0 ? positions.get(0).intValue() : //
                            (occurrence < count ? positions.get(occurrence).intValue() : //
                                    occurrence >= count ? positions.get(positions.size() - 1).intValue() : -1);
        }
        return pos;
    }

    /**
     * Get the item view type
     *
     * @return int
     */
    public int getViewType(AdData item) {

        // Ad types not listed below, such as 0, fall back to TYPE_AD; the item must not be null.
        int type = TYPE_AD;
        switch (item.getAdType()) {

            case 1022:
            case 50000: {
                type = TYPE_GAME_CARD;
                break;
            }
            case 1016: {
                type = TYPE_FB_AD;
                break;
            }
            case 1015: {
                type = TYPE_CARD;
                break;
            }
            case 1018: {
                type = TYPE_BANNER;
                break;
            }
            case 1024: {
                type = TYPE_BANNER_5;
                break;
            }
            case 1023: {
                type = TYPE_HTML_CARD;
                break;
            }
            case 1025: {
                type = TYPE_BANNER_7;
                break;
            }
            case 1027: {
                type = TYPE_BANNER_9;
                break;
            }
            case 1028: {
                type = TYPE_BANNER_10;
                break;
            }
            case 1045: {
                type = TYPE_BANNER_12;
                break;
            }
            case 1029: {
                type = TYPE_HTML_BANNER;
                break;
            }
            case 1026: {
                type = TYPE_PADDING;
                break;
            }

        }
        return type;
    }

    /**
     * Get an item view type according the position
     *
     * @param position index
     * @return int
     */
    @Override
    public synchronized int getItemViewType(int position) {
        // Positions past the end report TYPE_AD, so the list still gets a valid type.
        return null != items && position < items.size() ? getViewType(items.get(position)) : TYPE_AD;
    }


    /**
     * Every ad is allowed to download here whatever the scroll state; game card, fb, html card and
     * padding types fall through to the single ad view.
     */
    View createItemView(AdData item, int position, View convertView, ViewGroup parent) {
        View v = null;
        int viewType = getViewType(item);
        switch (viewType) {
            case TYPE_AD: {
                v = createSingleAdView(item, position, convertView, parent, true);
                break;
            }
            case TYPE_CARD: {
                v = createRecommendCardView(item, position, convertView, parent, true);
                break;
            }
            case TYPE_BANNER:
            case TYPE_BANNER_5:
            case TYPE_BANNER_7:
            case TYPE_BANNER_9:
            case TYPE_BANNER_10:
            case TYPE_BANNER_12: {
                v = createBannerView(item, position, convertView, parent);
                break;
            }
            case TYPE_HTML_BANNER: {
                v = createHtmlBannerView(item, position, convertView, parent);
                break;
            }
            default: {
                v = createSingleAdView(item, position, convertView, parent, true);
                break;
            }
        }
        return v;
    }

    /**
     * Padding items (type 1026) are never reported. A report needs the visible-report switch on,
     * scrolling idle, the list marked ready by onScroll, and the activity either not exiting the
     * game or done with its boost animation. The activity must be a GameBoxActivity for the cast
     * to succeed.
     */
    private void reportExposure(int position) {
        final AdData item = getItemAt(position);
        if (item != null && item.getAdType() != 1026) {
            boolean isSwitchOpen = GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).isVisibleReportEnabled();
            GameBoxActivity gameBoxActivity = (GameBoxActivity) activity;
            boolean needReport = !gameBoxActivity.isExitGame() || gameBoxActivity.isBoostAnimDone();
            if (needReport) {
                if (isSwitchOpen && isScrollIdle && isListReady && item != null) {
                    // Items still without an index get a 1-based one from their row, so row 4 is
                    // stored as index 5.
                    if (-1 == item.getPosition()) {
                        PicksController.setItemIndex(item, position + 1);
                    }
                    reportItemShown(item);
                }
            }
        }
    }

    /**
     * Registers the views behind a row so that later broadcast calls (resetAll, refreshAll,
     * autoplay, exposure) reach them; tracking checks identity, so a recycled row is added only
     * once.
     */
    private void recycleView(View view, ViewGroup reference, int viewType) {
        if (view != null) {
            switch (viewType) {
                case TYPE_CARD: {
                    // Card rows keep their RecommendCardView as the view tag, which
                    // createRecommendCardView sets.
                    RecommendCardView recycleCardView = (RecommendCardView) view.getTag();

                    if (recycleCardView != null) {
                        recycleCardView.setParent(reference);
                        trackCardHolder(recycleCardView);
                    }
                    break;
                }
                case TYPE_BANNER:
                case TYPE_BANNER_5:
                case TYPE_BANNER_7:
                case TYPE_BANNER_9:
                case TYPE_BANNER_10:
                case TYPE_BANNER_12: {
                    // The banner case casts the content view itself, as returned by
                    // createBannerView.
                    GamePicksBannerLayout bannerLayout = (GamePicksBannerLayout) view;
                    trackBannerLayout(bannerLayout);
                    break;
                }
            }
        }
    }

    /**
     * Passes isScrollIdle as the allow-download flag, so rows bound during a fling defer downloads
     * until the idle notifyDataSetChanged rebinds them.
     */
    View createViewForPosition(int position, View convertView, ViewGroup parent) {
        AdData item = getItemAt(position);

        View v = null;
        int viewType = getViewType(item);
        switch (viewType) {
            case TYPE_GAME_CARD: {
                v = createGameCardView(position, convertView, parent);
                break;
            }
            case TYPE_FB_AD: {
                v = createFbAdView(position, convertView, parent);
                break;
            }
            case TYPE_AD: {
                v = createSingleAdView(item, position, convertView, parent, isScrollIdle);

                break;
            }
            case TYPE_CARD: {
                v = createRecommendCardView(item, position, convertView, parent, isScrollIdle);
                break;
            }
            case TYPE_BANNER:
            case TYPE_BANNER_5:
            case TYPE_BANNER_7:
            case TYPE_BANNER_9:
            case TYPE_BANNER_10:
            case TYPE_BANNER_12: {
                v = createBannerView(item, position, convertView, parent);
                break;
            }
            case TYPE_HTML_CARD: {
                v = createHtmlCardView(position, convertView, parent);
                break;
            }
            case TYPE_HTML_BANNER: {
                v = createHtmlBannerView(item, position, convertView, parent);
                break;
            }
            case TYPE_PADDING: {
                v = createPaddingView(position, convertView, parent);
                break;
            }
            default: {
                v = createSingleAdView(item, position, convertView, parent, isScrollIdle);
                break;
            }
        }
        return v;
    }

    private View createSingleAdView(AdData item, int position, View convertView, ViewGroup parent, boolean allowDownload) {
        View v;
        // The visibility flag tells the singleton whether the row counts as part of the first
        // screen (see isPositionVisible).
        v = SingleAdsCardImpl.getInstance().getView(item, position, convertView,
                allowDownload, isPositionVisible(position), handler, activity, this.getCacheKey());
        return v;
    }

    /**
     * Reports exposure first, then builds a new frame or rebinds a recycled one, registers the
     * content, applies the decorator and records the highest position served for the preload
     * logic.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = null;
        PicksCardFrameView frameView = null;

        reportExposure(position);

        final AdData item = getItemAt(position);

        View contentView;
        if (null == convertView) {
            // A new row gets a new frame; the presenter may return prepared content for the
            // position, and only when it returns null is the content built here.
            frameView = new PicksCardFrameView(activity);

            v = frameView;
            frameView.setPos(position);
            contentView = presenter.presentView(position,
                    item,
                    frameView);
            if (contentView == null) {
                contentView = createViewForPosition(position, null, frameView);
                contentView.setDrawingCacheEnabled(true);
                frameView.setAlwaysDrawnWithCacheEnabled(true);
                frameView.setContentView(contentView, false);
            }

            // Each new frame is kept so that release() can release it.
            if (frameViews == null) {
                frameViews = new ArrayList<PicksCardFrameView>();
            }
            if (frameViews != null) {
                frameViews.add(frameView);
            }
        } else {
            // A recycled frame holds its content as child 0 and that view is rebound in place; the
            // return value of createViewForPosition is ignored here, so each creator must reuse
            // the passed view rather than replace it.
            contentView = ((PicksCardFrameView) convertView).getChildAt(0);
            frameView = (PicksCardFrameView) convertView;
            frameView.setPos(position);
            createViewForPosition(position, contentView, frameView);
            v = frameView;
        }
        int viewType;
        viewType = getViewType(item);
        recycleView(contentView, (ViewGroup) v, viewType);

        if (decorator != null) {
            v = decorator.decorateView(v, position);
        }

        if (position > maxViewedPosition) {
            maxViewedPosition = position;
        }

        return v;
    }

    /**
     * A new card holder is created only when there is no view to reuse; on reuse the holder is
     * read back from the tag set here.
     */
    private View createRecommendCardView(AdData item, int position, View convertView, ViewGroup parent, boolean allowDownload) {

        View v;
        RecommendCardView cardView;
        if (null == convertView) {
            cardView = new RecommendCardView(activity, handler, adController, shouldUseNewLayout());
            // inflate
            v = cardView.inflateView(convertView, parent, inflater, this.getCacheKey());
            // set up tag
            v.setTag(cardView);
        } else {
            v = convertView;
            cardView = (RecommendCardView) convertView.getTag();
        }

        // bind data
        cardView.bindData(item, position, allowDownload, hasScrolled, displayMode);
        return v;
    }

    /**
     * Three cases by the state of the list for this position: a non-empty list binds or refreshes,
     * an empty list means a request is pending and hides the row, and a missing list may borrow
     * the shared list or else triggers a preload.
     */
    private View createFbAdView(int position, View convertView, ViewGroup parent) {
        View v;

        if (null == convertView) {
            v = new GameboxFbAdBannerLayout(activity);
        } else {
            v = convertView;
        }
        GameboxFbAdBannerLayout banner = (GameboxFbAdBannerLayout) v;

        String key = String.valueOf(position);
        List fbAds = fbAdsByPosition.get(key);

        /**
         * fb ads prefetching
         */
        if (fbAds != null) {
            if (!fbAds.isEmpty()) {
                List lastFbAd = (List) banner.getTag();
                // Rebinds unless the tag already holds an equal list of exactly 3 ads; in that one
                // case only the images are refreshed. A 2-ad list equal to the tag is rebound on
                // every call.
                if (lastFbAd == null || 3 != lastFbAd.size() || !lastFbAd.equals(fbAds)) {
                    banner.bindBanners(fbAds, position, getCacheKey());
                    banner.setTag(fbAds);
                    banner.show();
                    hasAdLoaded = true;
                } else {
                    banner.refreshImages();
                }
            } else {
                banner.hide();
            }
        } else {
            boolean replaced = false;
            // The shared list is copied by reference under this row's key, so later calls for this
            // position take the first branch.
            if (firstAdPending) {
                if ((fbAds = fbAdsByPosition.get(String.valueOf(SHARED_AD_POSITION))) != null) {
                    if (!fbAds.isEmpty()) {
                        // remove the real position data
                        if (fbAdsByPosition.containsKey(key)) {
                            fbAdsByPosition.remove(key);
                        }
                        fbAdsByPosition.put(key, fbAds);
                        banner.bindBanners(fbAds, position, getCacheKey());
                        banner.setTag(fbAds);
                        banner.show();
                        hasAdLoaded = true;
                        firstAdPending = false;
                        replaced = true;
                    }
                }
            }

            if (!replaced) {
                banner.hide();

                // fbAds is still null only when no shared list exists; an empty shared list leaves
                // it non-null, so in that case no placeholder is stored and no preload is
                // requested.
                if (fbAds == null) {
                    // An empty placeholder goes in before the request so that rebinding this row
                    // while the request is in flight does not ask again.
                    initialAdsRequested = true;
                    fbAds = new ArrayList();
                    fbAdsByPosition.put(key, fbAds);
                    adController.preloadFacebookAds(position);
                }
            }
        }
        return v;
    }

    private View createBannerView(AdData item, int position, View convertView, ViewGroup parent) {
        // In new-layout mode the row is an empty plain View and no banner data is bound.
        if (shouldUseNewLayout()) {
            if (null == convertView) {
                convertView = new View(activity);
            }
        } else {
            GamePicksBannerLayout bannerLayout;
            if (null == convertView) {
                bannerLayout = new GamePicksBannerLayout(activity);
                bannerLayout.setParentView(parent);
                bannerLayout.setHandler(handler);
            } else {
                bannerLayout = (GamePicksBannerLayout) convertView;
            }

            // bind ad data
            bannerLayout.bind(getCacheKey(), item, adController, position, isScrollIdle, displayMode);
            convertView = bannerLayout;
        }
        return convertView;
    }

    private View createHtmlBannerView(AdData item, int position, View convertView, ViewGroup parent) {
        View v = null;
        if (null == convertView) {
            v = new GameboxHtmlBannerLayout(activity);
        } else {
            v = convertView;
        }

        GameboxHtmlBannerLayout bannerHolder = (GameboxHtmlBannerLayout) v;
        // The html banner holder gets the adapter's scroll flags and controller each time it is
        // bound.
        bannerHolder.bindData(item, position, hasScrolled, adController, isScrollIdle);

        return v;
    }

    /**
     * Compares by identity and scans linearly; synchronized with the other tracking and banner
     * methods that walk these lists.
     */
    private synchronized void trackCardHolder(RecommendCardView cardView) {
        boolean found = false;
        for (RecommendCardView item : cardHolders) {
            if (item == cardView) {
                found = true;
                break;
            }
        }

        if (!found) {
            cardHolders.add(cardView);
        }

    }

    /**
     * Same identity check as trackCardHolder, applied to bannerLayouts.
     */
    private synchronized void trackBannerLayout(GamePicksBannerLayout layout) {
        boolean found = false;
        for (GamePicksBannerLayout item : bannerLayouts) {
            if (item == layout) {
                found = true;
                break;
            }
        }

        if (!found) {
            bannerLayouts.add(layout);
        }
    }

    /**
     * Game card holders are added to gameCardHolders only when created, so startGameCards and
     * release each reach every holder once.
     */
    private View createGameCardView(int position, View convertView, ViewGroup parent) {
        View v;
        PicksGameCardHolder cardHolder;
        AdData item = getItemAt(position);
        if (null == convertView) {
            cardHolder = new PicksGameCardHolder(activity, handler, adController);
            v = cardHolder.inflateView(convertView, parent, inflater, shouldUseNewLayout(), this.getCacheKey());
            v.setTag(cardHolder);
            gameCardHolders.add(cardHolder);
        } else {
            v = convertView;
            cardHolder = (PicksGameCardHolder) convertView.getTag();
        }

        // 1: installed
        if (1 == item.installState) {
            cardHolder.hide();
        } else {
            cardHolder.show();

            cardHolder.bind(item, hasScrolled, position, isScrollIdle, displayMode);
        }

        return v;
    }

    private View createHtmlCardView(int position, View convertView, ViewGroup parent) {
        View v;
        GameboxHtmlCardHolder cardHolder;

        if (null == convertView) {
            v = inflater.inflate(R.layout.gamebox_tag_picks_html5_card_layout, null);
            cardHolder = new GameboxHtmlCardHolder(v, activity);
            v.setTag(cardHolder);
        } else {
            v = convertView;
            cardHolder = (GameboxHtmlCardHolder) v.getTag();
        }

        List<AdData> htmlCards = new ArrayList<AdData>();
        htmlCards.add(getItemAt(position));

        // Runs the single item through PicksShowFilter; when the filter returns nothing, the row
        // is set to GONE instead of being bound.
        htmlCards = PicksShowFilter.getInstance().filterShown(htmlCards, 3);

        if (htmlCards.size() > 0) {
            cardHolder.bind(htmlCards.get(0), isScrollIdle, hasScrolled, this.getCacheKey());
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * A padding row is an empty FrameLayout with 7dp horizontal padding; a recycled one is
     * returned unchanged.
     */
    private View createPaddingView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            final FrameLayout wrapper = new FrameLayout(activity);
            wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final int padding = DisplayUtils.dpToPx(activity, 7.0F);
            wrapper.setPadding(padding, 0, padding, 0);
            view = wrapper;
        } else {
            view = convertView;
        }
        return view;
    }

    /**
     * Works out the install state from the installed package: with the item's versionCode at 12,
     * an installed 10 gives 2, an installed 12 or higher gives 1, and no package gives 0. The list
     * is notified, and true returned, only when the state changes; the match may be a sub-ad.
     */
    public boolean refreshInstalledState(String packageName) {
        boolean updated = false;
        AdData item = findItemByPackage(packageName);
        if (item != null) {
            final int prevState = item.installState;
            // 0: not installed, 1: installed, 2: update available
            item.installState = 0;
            PackageInfo posPi = PackageUtils.getPackageInfo(activity, packageName);
            if (null != posPi) {
                if (item.getVersionCode() > posPi.versionCode) {
                    item.installState = 2;
                } else {
                    item.installState = 1;
                }
            }
            if (prevState != item.installState) {
                notifyDataSetChanged();
                updated = true;
            }
        }
        return updated;
    }

    /**
     * Checks each top-level item and then its sub-ads before moving on, returning the first
     * case-insensitive match; packageName and each top-level entry must be non-null.
     */
    public synchronized AdData findItemByPackage(String packageName) {
        AdData item = null;
        for (AdData data : items) {
            if (packageName.equalsIgnoreCase(data.getPackageName())) {
                item = data;
                break;
            }
            List<AdData> children = data.getSubAds();
            if (children != null && !children.isEmpty()) {
                for (AdData child : children) {
                    if (child != null && packageName.equalsIgnoreCase(child.getPackageName())) {
                        item = child;
                        break;
                    }
                }
                if (item != null) {
                    break;
                }
            }
        }
        return item;
    }

    /**
     * Removes only the first match; leaving the loop right after items.remove is what keeps the
     * for-each iterator from failing with ConcurrentModificationException.
     */
    public synchronized boolean removeItemByPackage(String packageName) {
        boolean removed = false;
        // remove data
        for (AdData item : items) {
            if (item != null && item.getPackageName().equalsIgnoreCase(packageName)) {

                items.remove(item);
                itemPackages.remove(item.getPackageName());
                notifyDataSetChanged();
                // Removal is reported as event 7, with type 4 for items without a description and
                // 3 otherwise, the same choice reportItemsShown makes for ad type 0.
                GameReporter.report(7, item, //
                        String.valueOf(item.getPosition()),
                        TextUtils.isEmpty(item.getDescription()) ? 4 : 3,
                        0, 0,
                        this.getCacheKey());
                removed = true;
                break;
            }
        }
        return removed;
    }

    /**
     * Calls shouldUseNewLayout so the layout choice is fixed before any row is built. Rejects
     * null, type 10000 and package names already added. The index is 1-based from the current
     * size, so the first item in an empty list gets 1.
     */
    public synchronized boolean addItem(AdData data) {
        boolean added = false;
        shouldUseNewLayout();
        if (data == null || data.getAdType() != 10000) {
            if (null != data && !itemPackages.contains(data.getPackageName())) {
                PicksController.setItemIndex(data, items.size() + 1);
                itemPackages.add(data.getPackageName());
                items.add(data);
                added = true;
            }
        }
        return added;
    }

    /**
     * handleScrollState runs first so banner autoplay follows the transition. A fling stops
     * downloads; reaching idle after a fling rebinds rows and resumes image loading; touch
     * scrolling counts as idle for downloads. The first screen boundary is captured before
     * hasScrolled becomes true.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        handleScrollState(view, scrollState);
        if (AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
            isScrollIdle = false;
            if (!hasScrolled) {
                updateLastVisible(view);
            }
            hasScrolled = true;
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (!isScrollIdle) {
                isScrollIdle = true;

                notifyDataSetChanged();

                ImageLoader.getInstance(GameBoxManager.getAppContext()).resumeLoading();
            }
        } else {
            if (!hasScrolled) {
                updateLastVisible(view);
            }
            isScrollIdle = true;
            hasScrolled = true;
        }

        // The first scroll is reported once as event 3, and it stores the browse start time that
        // release() uses to compute the stay time.
        if (!hasReportedShown && hasScrolled) {
            hasReportedShown = true;
            GameReporter.report(3, null, "", 0, 0, 0, this.getCacheKey());
            GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).setPicksBrowseStartTime(System.currentTimeMillis());
        }

        // After the first scroll, every state change rechecks banner exposure and retries
        // requestInitialAds, which does nothing once a request has been issued.
        if (hasScrolled) {
            /**
             * show the banners
             */
            showBanners();

            requestInitialAds();
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int bus) {
        // Only calls with bus == 1 mark the list ready, which exposure reporting needs; other
        // calls do nothing.
        if (bus == 1) {
            isListReady = true;

            dispatchCardVisibility();

            /**
             * try to start the game cards
             */
            startGameCards();
        }
    }

    /**
     * Runs at most once, and only when the last visible index has an item. The limit is that index
     * minus 2, so a last visible index of 6 makes rows 0 to 4 count as visible.
     */
    private void updateLastVisible(AbsListView view) {
        if (lastVisibleLimit == -1 && view != null) {
            int lastVisibleIndex = view.getLastVisiblePosition();
            if (lastVisibleIndex >= 0 && getItemAt(lastVisibleIndex) != null) {
                lastVisibleIndex -= 2;
                lastVisibleLimit = lastVisibleIndex;
            }
        }
    }

    /**
     * Before any scroll every position counts as visible; afterwards only those up to
     * lastVisibleLimit.
     */
    public boolean isPositionVisible(int position) {
        return !hasScrolled || position <= lastVisibleLimit;
    }

    public void setItemOperListener(MarketBaseCardLayout.ItemOperListener operListener) {

    }

    public int getItemCount() {
        return getCount();
    }

    /**
     * Appends the ad to the list for this position and notifies only if a list already existed
     * (such as a preload placeholder); a new list is stored without a refresh.
     */
    public void addItemAt(Object item, int position) {
        //fill in the ui instances
        String key = String.valueOf(position);
        List fbAdList = fbAdsByPosition.get(key);
        if (fbAdList != null) {
            fbAdList.add(item);
            notifyDataSetChanged();
        } else {
            fbAdList = new ArrayList();
            fbAdList.add(item);
            fbAdsByPosition.put(key, fbAdList);
        }


        //pre-load the image
        if (ConnectivityUtil.isNetworkConnected(activity)) {
            BannerAd banner = (BannerAd) item;
            if (null != banner && banner.getCoverImage() != null) {
                ImageLoader
                        .getInstance(GameBoxManager.getInstance().getContext())
                        .loadImage(activity.hashCode(), banner.getCoverImage().getUrl(), null,
                                true);
            }
        }
    }


    /**
     * Posted after DelayConfig's delay, so each card reads hasScrolled at run time rather than
     * when the call was made.
     */
    private void dispatchCardVisibility() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (RecommendCardView item : cardHolders) {
                    if (item != null) {
                        item.resetAll(hasScrolled);
                    }
                }
            }

        }, DelayConfig.getDelay());

    }

    /**
     * Reports event 9 with the milliseconds since the browse start time, cast to int, when the
     * user scrolled. It then releases holders, clears every collection without notifying, and
     * drops the presenter, after which the methods that null-check it do nothing.
     */
    public void release() {
        if (hasScrolled) {
            long stayTs = System.currentTimeMillis() - GameBoxPrefs.getInstance(GameBoxManager.getAppContext()).getPicksBrowseStartTime();

            GameReporter.report(9,
                    null,
                    "0",
                    0,
                    0,
                    (int) stayTs, this.getCacheKey());
        }

        for (RecommendCardView item : cardHolders) {
            if (item != null) {
                item.refreshAll();
            }
        }

        for (PicksGameCardHolder item : gameCardHolders) {
            if (item != null) {
                item.release();
            }
        }

        items.clear();
        itemPackages.clear();
        fbAdsByPosition.clear();
        cardHolders.clear();
        gameCardHolders.clear();
        bannerLayouts.clear();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        if (frameViews != null) {
            for (PicksCardFrameView item : frameViews) {
                item.release();
            }
            frameViews.clear();
        }
    }

    /**
     * start game cards
     */
    private void startGameCards() {
        // Posted through the handler, so the holders start after the current onScroll callback
        // returns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (PicksGameCardHolder holder : gameCardHolders) {
                    if (holder != null) {
                        holder.start();
                    }
                }
            }
        });
    }

    /**
     * Issues one preload for the controller's featured index; a negative index leaves the flag
     * unset, so the next scroll tries again. The empty placeholder makes createFbAdView hide that
     * row instead of requesting a second time.
     */
    private void requestInitialAds() {
        if (!initialAdsRequested) {
            final int featuredIndex = adController.getFeaturedIndex();
            if (featuredIndex >= 0) {
                initialAdsRequested = true;

                final List fbAds = new ArrayList();
                String key = String.valueOf(featuredIndex);
                fbAdsByPosition.put(key, fbAds);

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adController.preloadFacebookAds(featuredIndex);
                    }
                });
            }
        }
    }

    /**
     * Report the items that have been shown
     */
    @Override
    protected void reportItemsShown(List<AdData> items) {
        // Maps each ad type to a report type; fb ads (1016) are reported only after an fb row has
        // bound ads, and unlisted types use type 0.
        if (items != null) {
            for (AdData data : items) {
                if (data != null) {

                    boolean asked = false;
                    int type = 0;
                    switch (data.getAdType()) {

                        case 0: {
                            asked = true;
                            type = TextUtils.isEmpty(data.getDescription()) ? 4 : 3;
                            break;
                        }
                        case 1015: {
                            asked = true;
                            type = 1;
                            break;
                        }
                        case 1016: {
                            type = 5;
                            asked = hasAdLoaded;
                            break;
                        }
                        case 1018: {
                            type = 2;
                            asked = true;
                            break;
                        }
                        case 1022:
                        case 50000: {
                            type = 6;
                            asked = true;
                            break;
                        }
                        case 1023: {
                            type = 18;
                            asked = true;
                            break;
                        }
                        case 1024: {
                            type = 17;
                            asked = true;
                            break;
                        }
                        case 1025: {
                            type = 19;
                            asked = true;
                            break;
                        }
                        case 1027: {
                            type = 29;
                            asked = true;
                            break;
                        }
                        case 1028: {
                            type = 30;
                            asked = true;
                            break;
                        }
                        case 1029: {
                            type = 31;
                            asked = true;
                            break;
                        }
                        case 1045: {
                            type = 32;
                            asked = true;
                            break;
                        }
                        default: {
                            asked = true;
                            type = 0;
                            break;
                        }
                    }
                    if (asked) {
                        // Positions are 1-based, so position 5 is checked as row 4; with
                        // lastVisibleLimit 4 that gives action 1, a first-screen view, and
                        // otherwise 2.
                        int action = isPositionVisible(data.getPosition() - 1) ? 1 : 2;
                        GameReporter.report(action, data, //
                                String.valueOf(data.getPosition()), type, 0, 0, this.getCacheKey());
                    }
                }
            }
        }
    }

    /**
     * Passes the package name on to every tracked card.
     */
    public void notifyPackageEvent(String packageName) {
        for (RecommendCardView holder : cardHolders) {
            if (holder != null) {
                holder.markPending(packageName);
            }
        }
    }

    /**
     * Counts only moves into or out of idle: IDLE to TOUCH pauses banners, TOUCH to FLING changes
     * nothing, and FLING to IDLE resumes them. A null list leaves scrollState unchanged.
     */
    private void handleScrollState(AbsListView absListView, int state) {

        if (absListView != null) {
            boolean changed = (state != scrollState) && //
                    (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                            || state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

            scrollState = state;
            if (changed) {
                // Banner autoplay starts when the list becomes idle and stops when it starts
                // moving.
                if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    resumeBanners();
                } else {
                    pauseBanners(absListView);
                }
            }
        }
    }

    public void pauseCards() {
        for (RecommendCardView holder : cardHolders) {
            if (holder != null) {
                holder.onStartAll();
            }
        }
    }

    /**
     * Calls onStopAll on each tracked card and resets exposure on each tracked banner.
     */
    public void releaseBanners() {

        for (RecommendCardView holder : cardHolders) {
            if (holder != null) {
                holder.onStopAll();
            }
        }

        for (GamePicksBannerLayout banner : bannerLayouts) {
            banner.resetExposure();
        }
    }

    /**
     * Stops autoplay on every tracked banner, but only when a list view is passed.
     */
    public synchronized void pauseBanners(AbsListView absListView) {
        if (absListView != null) {
            for (GamePicksBannerLayout banner : bannerLayouts) {
                banner.stopAutoPlay();
            }
        }
    }

    public synchronized void resumeBanners() {
        for (GamePicksBannerLayout banner : bannerLayouts) {
            banner.startAutoPlay();
        }
    }

    /**
     * Banner exposure is checked only while scrolling is idle.
     */
    public synchronized void showBanners() {
        if (isScrollIdle) {
            for (GamePicksBannerLayout banner : bannerLayouts) {
                banner.checkExposure();
            }
        }
    }

    /**
     * Reads the layout choice once and caches it for the adapter's lifetime.
     */
    private boolean shouldUseNewLayout() {
        if (!layoutChecked) {
            layoutChecked = true;
            useNewLayout = AppDetailNavigator.isNewLayout();
        }

        return useNewLayout;
    }

    /**
     * The first call after construction builds the pending preload runnable, which flushPending
     * runs; later calls only schedule a presenter refresh. Once release() has dropped the
     * presenter, only the base refresh runs.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (presenter != null) {
            if (notifyPending) {
                presenter.scheduleRefresh();
            } else {
                notifyPending = true;

                pendingPreload = new Runnable() {
                    @Override
                    public void run() {
                        int count = 0;
                        //preload up to the next 7 after the last viewed position
                        if (maxViewedPosition < 3) {
                            count = MAX_AD_PRELOAD;
                            count = count > (getCount() - (maxViewedPosition + 1)) ? getCount() - (maxViewedPosition + 1) : count;
                            if (count > 0) {
                                presenter.preloadRange(maxViewedPosition + 1, count);
                            }
                        }
                    }
                };
            }
        }
    }

    public PicksPreloadCcontainer getPreloadContainer() {
        // Uses the presenter without a null check, so this must run before release().
        return presenter.getPreloadContainer();
    }

    public void preloadFrom(int startPos) {
        presenter.preloadFrom(startPos);
    }

    /**
     * Runs the pending preload once, then clears it. It first raises maxViewedPosition to end - 1
     * when that is more than one past it: with -1 and end 3 the value becomes 2 and preloading
     * starts at 3, while with end 4 it becomes 3 and the runnable skips preloading.
     */
    public void flushPending(int start, int end) {
        if (pendingPreload != null) {
            if (maxViewedPosition + 1 < end - 1){
                maxViewedPosition = end - 1;
            }
            pendingPreload.run();
            pendingPreload = null;
        }
    }

    /**
     * Does nothing after release(), because the presenter is then null; resumePreload behaves the
     * same way.
     */
    public void suspendPreload() {
        if (presenter != null) {
            presenter.suspendPreload();
        }
    }

    public void resumePreload() {
        if (presenter != null) {
            presenter.resumePreload();
        }
    }
}
