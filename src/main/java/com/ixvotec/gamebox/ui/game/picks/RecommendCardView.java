/*
 * Builds and fills a recommendation card that shows the sub-ads of one AdData in two
 * GameBoxScrollRecommendView rows of up to four ads each. inflateView creates the rows once and
 * moves them into each newly inflated layout. bindData then uses the AdData stored in
 * contentLayout's tag to choose between rebuilding the rows, refreshing from the stored editor
 * index, or only updating scroll state. markPending and refreshEditor share the pendingRefresh
 * flag, and the editor start index is kept between calls in a second tag on contentLayout. The
 * remaining methods forward lifecycle, scroll and exposure events to every row.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.core.GameBoxPrefs;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.stats.ReportParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐卡片
 */
public class RecommendCardView {

    /**
     * Number of rows; fillCards gives each row four ads, so at most eight ads are displayed at
     * once.
     */
    private static final int COLUMN_COUNT = 2;

    private List<GameBoxScrollRecommendView> cardViews = new ArrayList<GameBoxScrollRecommendView>();

    private ViewGroup parent;

    private GameBoxRecommendDataProvider dataProvider = null;

    private GameBoxScrollRecommendView.ShowInstallDialogListener showInstallListener = null;

    private ReportParams clickHelper = null;

    private GameBoxActivity activity = null;

    private android.os.Handler handler = null;

    private LinearLayout allRecommendLayout = null;
    private RelativeLayout businessTipLayout = null;
    private LinearLayout contentLayout = null;
    private TextView editorView = null;

    private PicksController dataSource = null;

    /**
     * firstLoad, position and haveBeenScrolled are set by each bindData call and passed on to
     * every row by fillCards.
     */
    private boolean firstLoad = false;

    private int position = -1;

    private boolean haveBeenScrolled = false;

    //标记需要刷新，刷新后清除该标记
    private boolean pendingRefresh = false;

    private boolean useTitle = false;

    /**
     * Set by bindData; isEnoughSpace answers false unless the activity reports this tab as
     * selected.
     */
    private int tabIndex = -1;

    public RecommendCardView(Context context, android.os.Handler handler, PicksController dataSource, boolean useTitle) {
        // The context must be a GameBoxActivity, or this cast throws.
        activity = (GameBoxActivity) context;
        clickHelper = activity.getLoadingState();
        dataProvider = new GameBoxRecommendDataProvider();
        this.handler = handler;
        this.dataSource = dataSource;
        this.useTitle = useTitle;
    }

    public View inflateView(View convertView, ViewGroup parent, LayoutInflater inflater, String requestPosId) {
        // A new layout is inflated on every call and the passed convertView is ignored, so the
        // views found here replace those from the previous call.
        convertView = inflater.inflate(R.layout.gamebox_tag_gamebox_recommend_card_layout, null);
        allRecommendLayout = (LinearLayout) convertView.findViewById(R.id.gamebox_all_recommend);
        businessTipLayout = (RelativeLayout) convertView.findViewById(R.id.gamebox_business_tip_lay);
        contentLayout = (LinearLayout) convertView.findViewById(R.id.gamebox_recommend_content);
        editorView = (TextView) convertView.findViewById(R.id.gamebox_editor_lay);
        this.parent = parent;

        // Rows are created and configured only on the first call, with indexes 0 and 1; later
        // calls reuse them with the settings they got then.
        if (cardViews.isEmpty()) {
            for (int i = 0; i < COLUMN_COUNT; i++) {
                GameBoxScrollRecommendView view = new GameBoxScrollRecommendView(activity, this, useTitle, requestPosId);
                view.createItemViews();
                view.setIndex(i);
                view.setHandler(handler);
                view.setGameBoxRecommendDataProvider(dataProvider);
                view.setClickHelper(clickHelper);
                view.setLocalDataFlag(true);
                view.setShowInstallDialogListener(showInstallListener);
                view.onShown();

                cardViews.add(view);
                contentLayout.addView(view);
            }
        } else {
            // A new layout takes over the card views from the previous one.
            for (GameBoxScrollRecommendView view : cardViews) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                contentLayout.addView(view);
            }
        }
        return convertView;
    }

    public void bindData(AdData data, int index, boolean firstLoad, boolean haveBeenScrolled, int tabIndex) {
        this.position = index;
        this.firstLoad = firstLoad;
        this.haveBeenScrolled = haveBeenScrolled;
        this.tabIndex = tabIndex;
        if (data == null) {
            hide();
            return;
        }

        // The tag holds the AdData last bound; it is null before the first bind and after hide.
        AdData oldData = (AdData) contentLayout.getTag(R.id.gamebox_recommend_content);
        boolean changed = true;
        if (oldData != null) {
            // Data counts as unchanged when it is equal or has the same package name ignoring
            // case; the rows then keep their loaded content.
            if (oldData.equals(data) || oldData.getPackageName().equalsIgnoreCase(data.getPackageName())) {//数据相同
                changed = false;
            } else {
                for (GameBoxScrollRecommendView cardView : cardViews) {
                    if (cardView != null) {//重置
                        // Clearing the loaded flag makes each row treat the coming bind as new
                        // data.
                        cardView.setLoaded(false);
                    }
                }
                contentLayout.setTag(R.id.gamebox_recommend_content, data);
            }
        } else {
            contentLayout.setTag(R.id.gamebox_recommend_content, data);
        }

        // A pending refresh takes priority even when the data changed: it rebuilds from the stored
        // editor index and clears the flag.
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshEditor();
        } else if (!changed) {
            setScrolled(haveBeenScrolled);
        } else {
            // filterHidden removes hidden sub-ads before the provider picks which ads to show,
            // starting from index 0.
            GameBoxRecommendDataProvider.RecommendResult result = dataProvider.getRecommendData(dataSource.filterHidden(data.getSubAds()), null, 0);
            if (result != null) {
                bindAds(result.ads);
                // With eight or fewer ads every ad fits in the two rows, so the stored editor
                // index becomes 0; this overwrites any tag fillCards set.
                if (result.ads.size() <= 8) {
                    result.editorIndex = 0;
                }
                contentLayout.setTag(R.id.gamebox_editor_lay, result.editorIndex);
            } else {
                hide();
            }
        }

        // The title is set only when it differs from the shown text, and a null title clears the
        // text.
        if (data.getTitle() != null) {
            if (!data.getTitle().equals(editorView.getText().toString())) {
                editorView.setText(data.getTitle());
            }
        } else {
            editorView.setText("");
        }
    }

    public void refreshAll() {
        for (GameBoxScrollRecommendView cardView : cardViews) {
            if (cardView != null) {//重置
                cardView.onHidden();
            }
        }
    }

    private void bindAds(final List<AdData> ads) {
        if (ads == null || ads.isEmpty()) {
            hide();
            return;
        }
        allRecommendLayout.setVisibility(View.VISIBLE);
        fillCards(ads);
    }

    public void hide() {
        allRecommendLayout.setVisibility(View.GONE);
        // The next ad is bound afresh, and shows the card again.
        contentLayout.setTag(R.id.gamebox_recommend_content, null);
    }

    private void fillCards(final List<AdData> ads) {
        // Filling needs both rows; before inflateView has created them, nothing is bound.
        if (cardViews.size() != COLUMN_COUNT) {
            return;
        }

        // Example: 6 ads give 6/4+1 = 2, and 8 is not below 6, so no tag is set; 10 ads give 3,
        // capped to 2, and 8 is below 10, so the tag becomes 8, the first ad not shown.
        int editorIndex = ads.size() / 4 + 1;//超过一行才显示编辑推荐
        if (editorIndex >= COLUMN_COUNT + 1) {//3行起都显示在第2行
            editorIndex = COLUMN_COUNT;
        }
        if (editorIndex * 4 < ads.size()) {
            contentLayout.setTag(R.id.gamebox_editor_lay, editorIndex * 4);
        }

        for (int i = 0; i < COLUMN_COUNT; i++) {
            List<AdData> cardViewData = new ArrayList<AdData>();
            // Row i takes ads i*4 to i*4+3 and skips indexes past the end, so 6 ads give rows of 4
            // and 2.
            for (int j = i * 4; j < i * 4 + 4; j++) {
                if (j < ads.size()) {
                    cardViewData.add(ads.get(j));
                }
            }

            GameBoxScrollRecommendView cardView = cardViews.get(i);
            cardView.setHaveBeenScrolled(haveBeenScrolled);
            cardView.bindData(cardViewData, firstLoad, position);
        }
    }

    public void setScrolled(boolean scrolled) {
        for (GameBoxScrollRecommendView cardView : cardViews) {
            cardView.setHaveBeenScrolled(scrolled);
            cardView.refreshIcons();
        }
    }

    public boolean isEnoughSpace(int top) {
        if (null == parent) {
            return false;
        }

        // Any missing piece, a different selected tab or having no rows means no room is claimed.
        if (null == activity || !activity.isCurrentTabSelected(tabIndex) || activity.getCurrentListView() == null || cardViews.size() <= 0) {
            return false;
        }


        boolean isCloudOpen = GameBoxPrefs.getInstance(activity).isCloudOpen();
        // Read as (game exiting and boost animation not done) or cloud closed; either case returns
        // false.
        if (activity.isExitGame() && !activity.isBoostAnimDone() || !isCloudOpen) {
            return false;
        }

        int parentTop = parent.getTop();
        int childTop = businessTipLayout.getHeight();

        // Example: rows 200 tall with top 1, a tip 40 tall and parent top 100 need 200*1.95+140 =
        // 530, so a list 600 tall has room.
        if (activity.getCurrentListView().getHeight() >= cardViews.get(0).getHeight() * (top + .95f) + (childTop + parentTop)) {
            return true;
        }

        return false;
    }

    public void resetAll(boolean hasBeenScrolled) {
        for (GameBoxScrollRecommendView cardView : cardViews) {
            if (cardView != null) {//重置
                cardView.setHaveBeenScrolled(hasBeenScrolled);
                // Each row's scroll flag is reset and reportExposure is called with false.
                cardView.reportExposure(false);
            }
        }
    }

    public void onStartAll() {
        for (GameBoxScrollRecommendView cardView : cardViews) {
            if (cardView != null) {
                cardView.onShown();
            }
        }
    }

    public void onStopAll() {
        for (GameBoxScrollRecommendView cardView : cardViews) {
            if (cardView != null) {
                cardView.onHidden();
            }
        }
    }

    /**
     * packageName is matched against sub-ad package names ignoring case. A match defers the refresh
     * to the next bindData.
     */
    public void markPending(String packageName) {
        if (TextUtils.isEmpty(packageName))
            return;

        AdData ad = (AdData) contentLayout.getTag(R.id.gamebox_recommend_content);
        if (ad != null) {
            List<AdData> appData = ad.getSubAds();
            for (AdData subAd : appData) {
                if (ad != null) {
                    // The match ignores case; the first match sets the flag and ends the loop.
                    if (subAd.getPackageName().equalsIgnoreCase(packageName)) {
                        pendingRefresh = true;
                        break;
                    }
                }
            }
        }
    }

    private void refreshEditor() {
        AdData ad = (AdData) contentLayout.getTag(R.id.gamebox_recommend_content);
        if (ad != null) {
            int startIndex = 0;
            // Starts from the editor index saved by the last bind, or from 0 when none was saved.
            Integer index = (Integer) contentLayout.getTag(R.id.gamebox_editor_lay);
            if (index != null) {
                startIndex = index;
            }

            GameBoxRecommendDataProvider.RecommendResult result = dataProvider.getRecommendData(dataSource.filterHidden(ad.getSubAds()), null, startIndex);
            if (result != null) {
                for (GameBoxScrollRecommendView cardView : cardViews) {
                    if (cardView != null) {//重置
                        // Clearing the loaded flag makes every row rebind the refreshed ads
                        // instead of keeping its current content.
                        cardView.setLoaded(false);
                    }
                }

                bindAds(result.ads);
                if (result.ads.size() <= 8) {
                    result.editorIndex = 0;
                }
                contentLayout.setTag(R.id.gamebox_editor_lay, result.editorIndex);
            } else {
                hide();
            }
        }
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }
}
