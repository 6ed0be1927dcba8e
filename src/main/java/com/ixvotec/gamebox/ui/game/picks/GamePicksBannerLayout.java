/*
 * Hosts a banner gallery for one picks card and reports which banners were seen and clicked. bind
 * filters and numbers the parent ad's sub-ads, trims type-1024 lists to MAX_BANNERS and splits the
 * "||"-separated titles. It then hands the list to the gallery, or hides the layout when nothing
 * is left. Gallery selection, checkExposure and the layout pass that follows attachment each
 * report a banner index at most once, recorded in reportedPositions until resetExposure clears it.
 * Selections made before attachment wait in pendingPositions. Clicks open the game and report with
 * a card tag chosen by ad type, and measure, layout and draw times are logged.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.LoadTimeTracker;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.ui.widget.EcoGalleryAdapterView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.base.util.text.StringSplitter;

/**
 * 挑选页上面的大广告图
 *
 */
public class GamePicksBannerLayout extends RelativeLayout {
    private GameBoxNewArrivalBannerGallery newArrivalBannerGallery;
    private Context context;
    /**
     * Parent ad last bound; a later bind with the same id, compared ignoring case, only resets the
     * item views.
     */
    private AdData currentData;
    private List<AdData> banners;
    private String source;
    /**
     * This card's row position: report strings print it plus one, and the adapter's visibility
     * check for it picks the behaviour code.
     */
    private int position;
    /**
     * Gates only the selection-driven report; checkExposure and the onLayout flush do not read it.
     */
    private boolean exposureEnabled;
    /**
     * isListVisible requires the activity's selected tab to equal this index.
     */
    private int tabIndex = -1;
    /**
     * Set only by the single-argument constructor. With the attribute constructor it stays null,
     * so both visibility checks return false.
     */
    private GameBoxActivity activity;
    private boolean animShown = false;

    /**
     * Public and mutable; the cap applies only to type-1024 parents.
     */
    public static int MAX_BANNERS = 10;

    private Handler handler;
    private PicksController controller;

    /**
     * Inflates into this layout before initView looks up the gallery. The handler is still null
     * here, so setHandler must forward the real one later.
     */
    public GamePicksBannerLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.gamebox_tag_picks_banner_layout, this, true);
        initView();
    }

    /**
     * activity is assigned after the chained constructor has already run initView.
     */
    public GamePicksBannerLayout(Context context) {
        this(context,null);
        this.context = context;
        activity = (GameBoxActivity) context;
    }

    private ViewGroup parentView;

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Forwards to the gallery, which initView has always created by now.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        newArrivalBannerGallery.setHandler(handler);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();

        LoadTimeTracker.logDebug("GamePicksBanner request layout ");
    }

    /**
     * "from start" is the time since the tracker's recorded application start.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        long start = SystemClock.uptimeMillis();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        long end = SystemClock.uptimeMillis();

        LoadTimeTracker.logDebug("GamePicksBanner measure time: " + (end - start) + " from start: " + (end - LoadTimeTracker.getInstance().getApplicationStart()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        long start = SystemClock.uptimeMillis();

        super.onLayout(changed, l, t, r, b);

        long end = SystemClock.uptimeMillis();

        LoadTimeTracker.logDebug("GamePicksBanner layout time: " + (end - start) + " from start: " + (end - LoadTimeTracker.getInstance().getApplicationStart()));

        // Flushes exposures queued before attachment, recording each in reportedPositions. The
        // set's iteration order is not the selection order.
        if (attached && pendingPositions.size() > 0) {
            // The gallery index is used directly, and an index already reported is skipped.
            for (Integer pendingPosition : pendingPositions) {
                int index = pendingPosition.intValue();
                if (!reportedPositions.contains(index)) {
                    reportedPositions.add(index);
                    AdData data = newArrivalBannerGallery.getItem(index);
                    reportItemExposure(data);
                }
            }
            pendingPositions.clear();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        long start = SystemClock.uptimeMillis();

        super.dispatchDraw(canvas);

        long end = SystemClock.uptimeMillis();

        LoadTimeTracker.logDebug("GamePicksBanner draw time: " + (end - start) + " from start: " + (end - LoadTimeTracker.getInstance().getApplicationStart()));
    }

    /**
     * Set on the first attach; no detach handling in this class clears it.
     */
    private boolean attached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        attached = true;
    }

    private void initView() {
        newArrivalBannerGallery = (GameBoxNewArrivalBannerGallery) findViewById(R.id.gallery);
        newArrivalBannerGallery.setGamePicksBannerLayout(this);
        newArrivalBannerGallery.setHandler(handler);
        newArrivalBannerGallery
                .setOnClickBannerItemListener(new GameBoxNewArrivalBannerGallery.OnClickBannerItemListener() {

                    @Override
                    public void onBannerItemClick(String from, AdData data) {
                        // Opens the game first, then records and reports the click.
                        GameLaunchUtils.jumpToGame(context, source, data, "g", false);

                        // Default tag 2; for example ad type 1025 maps to 19. The same table is
                        // used in reportItemExposure.
                        int cardTag = 2;
                        if (1024 == data.getAdType()) {
                            cardTag = 17;
                        } else if (1025 == data.getAdType()) {
                            cardTag = 19;
                        } else if (1027 == data.getAdType()) {
                            cardTag = 29;
                        } else if (1028 == data.getAdType()) {
                            cardTag = 30;
                        } else if (1045 == data.getAdType()) {
                            cardTag = 32;
                        }
                        // Uses the bound parent's ad type, which bind also copies onto every
                        // non-null banner.
                        GameUiUtils.getInstance().recordDayInfo(
                                currentData.getAdType(), banners);

                        StringBuilder strPosCombination = new StringBuilder();

                        strPosCombination.append(position + 1).append("-").append(data.getPosition());

                        // 4 when the adapter says this row is visible, otherwise 5.
                        int behavior = controller.getAdapter().isPositionVisible(position) ? 4 : 5;
                        GameReporter.report(behavior,
                                data,
                                strPosCombination.toString(),
                                cardTag,
                                0,
                                0,
                                source);
                    }
                });

        newArrivalBannerGallery
                .setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(EcoGalleryAdapterView<?> parent,
                                               View view, int position, long id) {
                        int count = getBannerCount();

                        // Folds the gallery position into a banner index; position 12 with 5
                        // banners gives 2.
                        currentIndex = position % count;

                        if (count > 0) {
                            if (exposureEnabled) {
                                if (isListVisible()) {
                                    // Before attachment the index is queued; a HashSet keeps one
                                    // entry per index.
                                    if (attached) {
                                        if (!reportedPositions.contains(currentIndex)) {
                                            reportedPositions.add(currentIndex);
                                            AdData data = newArrivalBannerGallery.getItem(currentIndex);
                                            reportItemExposure(data);
                                        }
                                    } else {
                                        pendingPositions.add(currentIndex);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
                    }
                });
        setBackgroundColor(0xffededed);

        // The gallery is told it has the screen width less 20dp.
        newArrivalBannerGallery
                .setParentWidth(DisplayUtils.getScreenWidth(context)
                        - DisplayUtils.dpToPx(context, 20f));
    }

    public int getBannerCount() {
        return newArrivalBannerGallery == null ? 0 : newArrivalBannerGallery
                .getBannerCount();
    }

    public void startAutoPlay() {
        newArrivalBannerGallery.startAutoPlay();
    }

    public void stopAutoPlay() {
        newArrivalBannerGallery.stopAutoPlay();
    }

    /**
     * A null parent is ignored and the previous state stays. The setters below run even for the
     * same data, but the banners are rebuilt only when the id changes, and that also resets the
     * animation flag and clears queued exposures.
     */
    public void bind(String source, AdData parent, final PicksController controller , int position,boolean exposureEnabled,int tabIndex) {
        if (null == parent) {
            return;
        }
        this.source = source;
        this.controller = controller;
        this.position = position;
        this.exposureEnabled = exposureEnabled;
        this.tabIndex = tabIndex;
        boolean sameData = currentData != null && currentData.getId() != null
                && currentData.getId().equalsIgnoreCase(parent.getId());

        if (sameData) {
            resetItemViews();
        } else {
            currentData = parent;
            animShown = false;
            pendingPositions.clear();
            banners = controller.filterHidden(parent.getSubAds());

            int size = banners.size();

            for (int i = 0; i < size; i++) {
                AdData sub = banners.get(i);
                if (sub != null) {
                    // Positions are one-based and assigned before the 1024 trim drops nulls, so
                    // [a, null, b] ends as a=1, b=3.
                    sub.setPosition(i + 1);
                    sub.setAdType(parent.getAdType());
                }
            }
            final List<String> titles = new ArrayList<String>();
            if (!TextUtils.isEmpty(parent.getTitles())) {
                // Empty pieces are dropped, so "A||||B" yields two titles.
                StringSplitter.split(parent.getTitles(), "||",
                        new StringSplitter.PieceListener() {
                            @Override
                            public void onPieceFound(String piece) {
                                if (!TextUtils.isEmpty(piece)) {
                                    titles.add(piece);
                                }
                            }
                        });
            }

            // Only type 1024 is capped and stripped of null entries; other types keep nulls in
            // banners.
            if (1024 == parent.getAdType()) {
                if (MAX_BANNERS < size) {
                    size = MAX_BANNERS;
                }

                List<AdData> tempData = new ArrayList<AdData>();
                for (int i = 0; i < size; i++) {
                    AdData data = banners.get(i);
                    if (data != null) {
                        tempData.add(data);
                    }
                }

                banners.clear();
                banners.addAll(tempData);
            }

            // For other types null entries count here too.
            boolean hasData = banners.size() > 0;
            if (hasData) {
                // The switch is turned off after one use, so the detail tip shows only on the
                // first bind for each ad type.
                boolean showAnim = controller.isSwitchEnabled(parent.getAdType());
                newArrivalBannerGallery.setShouldShowDetailTip(showAnim);
                newArrivalBannerGallery.setData(source, banners, parent.getTitle(), titles, exposureEnabled);
                if (showAnim) {
                    controller.setSwitch(parent.getAdType(), false);
                }

                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
            } else {
                if (getVisibility() != View.GONE) {
                    setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Only children that are new-arrival app views are reset; others are left alone.
     */
    public void resetItemViews() {
        int count = newArrivalBannerGallery.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = newArrivalBannerGallery.getChildAt(i);
            if (null == view) {
                continue;
            }
            if (view instanceof GameBoxNewArrivalAppView) {
                GameBoxNewArrivalAppView appView = (GameBoxNewArrivalAppView) view;
                appView.resetView();
            }
        }
    }

    /**
     * Plays the animation on the first child fully inside the gallery, if the banner is exposed
     * enough and the animation has not been marked shown. It does not set that mark itself. It
     * then reports the current index when the list is visible, without checking exposureEnabled or
     * attachment.
     */
    public void checkExposure() {
        if (isBannerVisibleEnough() && !isAnimShown()) {
            Rect galleryRect = new Rect();
            newArrivalBannerGallery.getHitRect(galleryRect);
            int childCount = this.newArrivalBannerGallery.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View childView = this.newArrivalBannerGallery.getChildAt(i);
                Rect childRect = new Rect();
                childView.getHitRect(childRect);
                if (galleryRect.contains(childRect)
                        && childView instanceof GameBoxNewArrivalAppView) {
                    GameBoxNewArrivalAppView appView = (GameBoxNewArrivalAppView) childView;
                    appView.playAnim();
                    break;
                }
            }
        }

        if (isListVisible()) {
            if (!reportedPositions.contains(currentIndex)) {
                reportedPositions.add(currentIndex);

                AdData data = newArrivalBannerGallery.getItem(currentIndex);
                reportItemExposure(data);
            }
        }
    }

    
    /**
     * 底部在列表高度之内且顶部加142dp大于0时认为横幅已露出
     */
    public boolean isBannerVisibleEnough() {
        // The banner's bottom is the parent's top plus this view's height. With 142dp at density 1
        // a parent top of -100 gives 42, which still passes.
        if (parentView != null && activity != null && activity.getCurrentListView() != null) {
            int listHeight = activity.getCurrentListView().getHeight();
            int bottom = parentView.getTop() + getHeight();
            int revealHeight = DisplayUtils.dpToPx(context, 64f + 78f);
            if (bottom > 0 && listHeight >= bottom
                    && parentView.getTop() + revealHeight > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when this tab is selected and the parent's on-screen rectangle lies wholly inside
     * the list's.
     */
    public boolean isListVisible() {
        if (parentView != null && activity != null && activity.isCurrentTabSelected(tabIndex) && activity.getCurrentListView() != null) {
            ListView listView = activity.getCurrentListView();
            if (listView != null) {
                Rect listRect = new Rect();
                listView.getGlobalVisibleRect(listRect);

                Rect parentRect = new Rect();
                parentView.getGlobalVisibleRect(parentRect);

                if (listRect.contains(parentRect) ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Callers set this; this class only clears it on a bind with new data.
     */
    public void setIsShowedAnim(boolean isShowed) {
        animShown = isShowed;
    }

    public boolean isAnimShown() {
        return animShown;
    }
    /**
     * Indexes selected before attachment; they are flushed and cleared in onLayout once attached,
     * and cleared on a bind with new data.
     */
    private HashSet<Integer> pendingPositions = new HashSet<Integer>();
    /**
     * Indexes already reported; each check is a linear scan.
     */
    private final List<Integer> reportedPositions = new ArrayList<Integer>();
    /**
     * -1 until the gallery first selects an item.
     */
    private int currentIndex = -1;
    /**
     * Sends the ad report with 50 and "g", then the tracker report: behaviour 1 when the adapter
     * says this row is visible, otherwise 2.
     */
    private void reportItemExposure(AdData data) {
        if (data != null) {

            GameLaunchUtils.reportAd(data,source,50,"g");

            int cardTag = 2;
            if (1024 == data.getAdType()) {
                cardTag = 17;
            } else if (1025 == data.getAdType()) {
                cardTag = 19;
            } else if (1027 == data.getAdType()) {
                cardTag = 29;
            } else if (1028 == data.getAdType()) {
                cardTag = 30;
            } else if (1045 == data.getAdType()) {
                cardTag = 32;
            }

            StringBuilder strPosCombination = new StringBuilder();
            strPosCombination.append(position + 1).append("-").append(data.getPosition());

            int behavior = controller.getAdapter().isPositionVisible(position) ? 1 : 2;
            GameReporter.report(behavior,
                    data,
                    strPosCombination.toString(),
                    cardTag,
                    0,
                    0,
                    source);
        }
    }

    /**
     * Clears only the reported indexes so they can be reported again; queued pending indexes stay.
     */
    void resetExposure() {
        reportedPositions.clear();
    }

}
