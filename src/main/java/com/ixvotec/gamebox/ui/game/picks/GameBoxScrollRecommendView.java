/*
 * Shows up to four recommended game entries in a LinearLayout and reports their exposure and
 * clicks. bindData copies the list and builds the item views on first use (createItemViews) or
 * resets their styles on later calls. It then fills each view's ViewHolder and posts icon loading
 * and a delayed exposure report to the injected Handler. setHandler must be called before bindData
 * with data, because the icon post uses the handler without a null check. A click reads the item's
 * AdData from its R.id.recommedLay tag, notifies the data provider and reports the click, then
 * either records the item (newData mode) or opens an install prompt. The loaded flag keeps
 * exposure to one report until setLoaded(false) clears it.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.base.netimageloader.ImageLoader;
import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.ui.detail.AppDetailNavigator;
import com.ixvotec.gamebox.ui.detail.listener.InstallCallback;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.stats.ReportParams;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.ui.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 挑选页按钮
 *
 */
public class GameBoxScrollRecommendView extends LinearLayout implements
        View.OnClickListener {
    /**
     * Card index: it offsets exposure positions by four per card and is passed to the card's space
     * check.
     */
    private int index = 0;
    private GameBoxActivity mContext = null;
    private RecommendCardView cardView = null;
    private InstallDialogManager installDialogManager = null;
    /**
     * Copy of the last non-empty list bound; refreshIcons and reportExposure read it even after an
     * empty bind has hidden the views.
     */
    private List<AdData> dataList = null;
    /**
     * Item views in child order, filled by createItemViews and reused by later binds.
     */
    private List<View> itemViews = new ArrayList<View>();
    private Handler handler = null;
    private boolean localDataFlag = false;

    /**
     * Set once exposure has been reported; reportExposure returns early while it is true.
     */
    private boolean loaded = false;

    private String source;

    public final static int PLACEHOLDER_DP = 15;

    /**
     * 控制控件的顶部间隔
     */
    public final static float TOP_MARGIN_DP = 12f;

    /**
     * Halved in createItemViews, so each call creates four item views.
     */
    public static final int PLACEHOLDER_COUNT = 8;

    /**
     * 座位单位宽度dp
     */
    public static final float ITEM_WIDTH_DP = 68f;

    /**
     * Converted to pixels once and cached in itemHeightPx.
     */
    public static final float ITEM_HEIGHT_DP = 81f;

    /**
     * newDataFlag selects click behaviour for the view's whole life; bindData's own newDataFlag
     * only goes to the icon loader.
     */
    public GameBoxScrollRecommendView(GameBoxActivity context,
                                      RecommendCardView cardView, boolean newDataFlag, String source) {
        super(context);
        this.mContext = context;
        this.cardView = cardView;
        dataList = new ArrayList<AdData>();
        this.newData = newDataFlag;
        this.source = source;
    }

    /**
     * May stay null; clicks then skip the provider notification.
     */
    private GameBoxRecommendDataProvider dataProvider;

    public void setGameBoxRecommendDataProvider(
            GameBoxRecommendDataProvider provider) {
        dataProvider = provider;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setLocalDataFlag(boolean localDataFlag) {
        this.localDataFlag = localDataFlag;
    }

    public boolean isLocalDataFlag() {
        return localDataFlag;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * When set, each click sets its value to "e" and refreshes the activity header.
     */
    private ReportParams clickHelper;
    private boolean newData;

    public void setClickHelper(ReportParams clickHelper) {
        this.clickHelper = clickHelper;
    }

    public interface ShowInstallDialogListener {
        void onDialogReady(MyAlertDialog alertDialog);
    }

    private ShowInstallDialogListener installDialogListener = null;

    public void setShowInstallDialogListener(
            ShowInstallDialogListener installDialogListener) {
        this.installDialogListener = installDialogListener;
    }

    /**
     * In newData mode each clicked item is stored here under its id; a repeat click on the same id
     * replaces the entry.
     */
    private Map<String, AdData> itemById = new HashMap<String, AdData>();
    private Map<String, Boolean> downloadedById = new HashMap<String, Boolean>();

    /**
     * A null or empty list only hides the existing views with GONE and leaves dataList, page
     * updates and loaded untouched. Otherwise views and data are paired by index.
     */
    public void bindData(List<AdData> infoList, final boolean newDataFlag, final int page) {
        this.page = page;
        if (infoList != null && !infoList.isEmpty()) {
            dataList.clear();
            dataList.addAll(infoList);
            // The first non-empty bind builds the views; later binds reuse them and clear per-item
            // download state instead.
            if (itemViews.isEmpty()) {
                createItemViews();
            } else {
                updateItemStyles();
            }

            // There are always four views but the list may be longer or shorter. With three items
            // the fourth view becomes INVISIBLE and keeps its space. A fifth item is not shown,
            // but it stays in dataList and is still reported by reportExposure.
            int viewCount = itemViews.size();
            int dataCount = dataList.size();

            for (int i = 0; i < viewCount; ++i) {
                View itemView = itemViews.get(i);
                if (null == itemView) {
                    continue;
                }
                if (i < dataCount) {
                    final AdData data = dataList.get(i);
                    final ViewHolder holder = (ViewHolder) itemView.getTag(R.layout.gamebox_tag_gamebox_normal_recommend_item);
                    // onClick reads the bound item back from this tag.
                    itemView.setTag(R.id.recommedLay, data);
                    itemView.setOnClickListener(this);
                    itemView.setOnTouchListener(touchListener);
                    if (newData) {
                        prepareDownload(data);
                        itemView.setTag(data.getId());
                    }

                    if (holder != null) {
                        holder.title.setText(data.getTitle());
                        if (newData && holder.installButton != null) {
                            holder.installButton.setTag(R.id.recommedLay, data);
                            holder.installButton.setOnClickListener(this);
                        }

                        // Icon loading is deferred to the handler; a successful load makes this
                        // whole container visible, not just the item.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                holder.icon.loadImage(data.getIconUrl(), newDataFlag, new AppIconImageView.OnLoadListener() {
                                    @Override
                                    public void onLoadResult(int status) {
                                        if (status == AppIconImageView.STATUS_LOADED) {
                                            setVisibility(View.VISIBLE);
                                        }
                                    }
                                }, ImageLoader.TYPE_IMAGE);
                            }
                        });
                    }
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView.setVisibility(View.INVISIBLE);
                }
            }
            // The delayed report still passes every check in reportExposure, so it does nothing if
            // a click has already forced the exposure.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reportExposure(false);
                    }
                }, DelayConfig.getExposureDelay());
            }
        } else {
            // GONE removes the items from layout, unlike the INVISIBLE used for unfilled slots
            // above.
            for (View itemView : itemViews) {
                if (itemView != null) {
                    itemView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * -1 marks a pixel size that has not been computed yet; each is converted from dp once and
     * reused.
     */
    private int topMarginPx = -1;
    private int itemWidthPx = -1;
    private int itemHeightPx = -1;

    /**
     * Each call inflates and appends four more views; bindData only calls it while itemViews is
     * empty.
     */
    public List<View> createItemViews() {
        if (-1 == topMarginPx) {
            topMarginPx = DisplayUtils.dpToPx(mContext,
                    TOP_MARGIN_DP);
        }
        if (-1 == itemWidthPx) {
            itemWidthPx = DisplayUtils.dpToPx(
                    mContext, ITEM_WIDTH_DP);
        }
        if (-1 == itemHeightPx) {
            itemHeightPx = DisplayUtils.dpToPx(mContext,
                    ITEM_HEIGHT_DP);
        }
        for (int i = 0; i < PLACEHOLDER_COUNT / 2; ++i) {
            View itemView = LayoutInflater
                    .from(getContext())
                    .inflate(R.layout.gamebox_tag_gamebox_normal_recommend_item, null);
            final ViewHolder dataView = new ViewHolder();
            // 获取布局
            dataView.layout = (LinearLayout) itemView
                    .findViewById(R.id.recommedLay);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    itemWidthPx, itemHeightPx);
            lp.weight = 1;
            lp.topMargin = topMarginPx;
            dataView.layout.setLayoutParams(lp);

            // 获取图片
            dataView.iconLayout = (RelativeLayout) itemView
                    .findViewById(R.id.gameRecommendIconLay); // 控制显示
            dataView.icon = (AppIconImageView) itemView
                    .findViewById(R.id.localGameImage);

            // 获取名字
            dataView.title = (TextView) itemView
                    .findViewById(R.id.gameRecommendTitle);
            dataView.downloadIcon = (ImageView) itemView
                    .findViewById(R.id.gameRecomdDownloadIcon);

            // The holder is keyed by the item layout's resource id; bindData, updateItemStyles and
            // refreshIcons read it with the same key.
            itemView.setTag(R.layout.gamebox_tag_gamebox_normal_recommend_item, dataView);
            addView(itemView);
            itemViews.add(itemView);
        }
        return itemViews;
    }

    /**
     * Restores icon and title visibility for every item. In newData mode it also hides the
     * download icon and any progress bar, extra icon or install button left from the previous
     * bind. The holder must be present, which createItemViews guarantees for its views.
     */
    private void updateItemStyles() {
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            View itemView = itemViews.get(i);
            if (null == itemView) {
                continue;
            }
            ViewHolder holder = (ViewHolder) itemView.getTag(R.layout.gamebox_tag_gamebox_normal_recommend_item);
            holder.icon.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            if (newData) {
                holder.downloadIcon.setVisibility(View.GONE);
                holder.downloadIcon.setImageResource(R.drawable.gamebox_tag_ico_gamedowload);
                if (holder.extraIcon != null) {
                    holder.extraIcon.setVisibility(View.GONE);
                }

                if (holder.progressBar != null) {
                    holder.progressBar.setVisibility(View.GONE);
                }
                if (holder.installButton != null) {
                    holder.installButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Zero-based page; report strings print it plus one.
     */
    private int page = -1;
    /**
     * Selects the behaviour code: clicks report 5 instead of 4, and exposures 2 instead of 1.
     */
    private boolean haveBeenScrolled = false;

    /**
     * Item views and install buttons both route here, and both carry the item under the
     * R.id.recommedLay tag.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        AdData info = (AdData) view.getTag(R.id.recommedLay);

        if (info == null) {
            return;
        }

        if (dataProvider != null) {
            dataProvider.onItemClicked(info.getId());
        }
        if (this.clickHelper != null) {
            this.clickHelper.setValue("e");
            if (mContext != null && !mContext.isFinishing()) {
                mContext.refreshHeader();
            }
        }

        // reportClick runs first, so when exposure has not been reported yet, the forced report
        // assigns positions before the string below reads them.
        reportClick(info);

        int behavior = haveBeenScrolled ? 5 : 4;
        StringBuilder strPosCombination = new StringBuilder();
        if (info != null) {
            // Page 0 with item position 3 gives "1-3".
            strPosCombination.append(this.page + 1).append("-").append(info.getPosition());
        }
        GameReporter.report(behavior,
                info,
                strPosCombination.toString(),
                1,
                0,
                0,
                source);
    }

    public void setHaveBeenScrolled(boolean haveBeenScrolled) {
        this.haveBeenScrolled = haveBeenScrolled;
    }

    /**
     * Dims the icon area to 30% on press and restores it on release or cancel; moves leave the
     * alpha as it is. Returning false lets the click still be delivered.
     */
    OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v != null) {
                View child = v.findViewById(R.id.gameRecommendIconLay);
                if (child != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        com.nineoldandroids.view.ViewHelper.setAlpha(child, 0.3f);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            || event.getAction() == MotionEvent.ACTION_UP) {
                        com.nineoldandroids.view.ViewHelper.setAlpha(child, 1.0f);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Reloads every bound icon with no load listener. It looks views up by child index, and
     * getChildAt returns null past the last child, so items beyond the fourth are skipped.
     */
    public void refreshIcons() {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        int count = dataList.size();
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            if (itemView == null) {
                continue;
            }
            ViewHolder holder = (ViewHolder) itemView.getTag(R.layout.gamebox_tag_gamebox_normal_recommend_item);
            AdData info = dataList.get(i);
            if (holder != null && info != null) {
                holder.icon.loadImage(info.getIconUrl(), true, null, ImageLoader.TYPE_IMAGE);
            }
        }
    }

    /**
     * Forces a pending exposure report first. In newData mode only items not yet installed get the
     * shown and download reports, and every clicked item is recorded by id. Otherwise the shown
     * report is followed by the install prompt.
     */
    private void reportClick(AdData info) {
        if (info != null) {
            if (!loaded) {
                reportExposure(true);
            }
            if (newData) {
                if (!info.isInstalled()) {
                    reportItemShown(info);
                    reportDownload(info.getId(), info.getPackageName(),
                            info.getTitle(), info.getIconUrl());
                }
                itemById.put(info.getId(), info);
            } else {
                reportItemShown(info);
                showInstallDialog(info);
            }
        }

    }

    /**
     * 上报展现
     */
    public synchronized void reportExposure(boolean force) {
        // Reports the whole list once. The checks run in order: already loaded or no data; not
        // enough card space unless forced; exposure disabled, which blocks even forced calls. The
        // method is synchronized, so the delayed post and a click cannot both get past the loaded
        // check.
        if (loaded || dataList == null || dataList.size() == 0) {
            return;
        }
        if (cardView != null && !cardView.isEnoughSpace(index) && !force) {
            return;
        }
        if (!exposureEnabled) {
            return;
        }
        List<AdData> listinfos = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            AdData data = dataList.get(i);
            if (data != null) {
                // One-based position offset by card index; card 1 numbers its items 5 to 8. A null
                // entry still uses up its number.
                data.setPosition(i + 1 + index * 4);
                listinfos.add(data);
            }
        }
        GameLaunchUtils.reportAdList(listinfos, source,50,"g");
        for (AdData data : listinfos) {
            int behavior = haveBeenScrolled ? 2 : 1;
            StringBuilder strPosCombination = new StringBuilder();
            if (data != null) {
                strPosCombination.append(this.page + 1).append("-").append(data.getPosition());
            } else {
                strPosCombination.append("");
            }
            GameReporter.report(behavior,
                    data,
                    strPosCombination.toString(),
                    1,
                    0,
                    0,
                    source);
        }
        // Set only after all reports are sent, so later calls return at the first check.
        loaded = true;

    }

    /**
     * Sends the single-ad report with 60 where the exposure batch uses 50.
     */
    public void reportItemShown(AdData info) {
        if (info != null) {
            GameLaunchUtils.reportAd(info,source,60,"g");
        }
    }

    /**
     * The install button and progress bar stay null until download views are inflated into the
     * item, so code using them checks for null first.
     */
    static class ViewHolder {
        public AppIconImageView icon = null;
        public TextView title = null;
        public ImageView downloadIcon = null;
        public LinearLayout layout = null;
        public RelativeLayout iconLayout = null;

        public ImageView extraIcon = null;
        public Button installButton = null;
        public ProgressBar progressBar = null;
    }

    /**
     * The install prompt decides through its return value whether a dialog is needed. When the
     * activity is finishing, a new manager is created but not shown; because it is not showing,
     * the next request creates another one.
     */
    public void showInstallDialog(final AdData info) {
        boolean alertFlag = AppDetailNavigator.showInstallPrompt(getContext(),
                new InstallCallback() {
                    @Override
                    public void onInstall(String pkgName) {
                        if (installDialogManager != null && mContext != null
                                && !mContext.isFinishing()) {
                            installDialogManager.dismiss();
                            installDialogManager = null;
                        }
                        PackageUtils.openApp(getContext(), pkgName);
                    }
                },
                info.getPackageName());
        if (alertFlag) {
            // At most one install dialog shows at a time. A second request while it shows returns
            // without showing anything. onInstall dismisses it, releases it and then opens the
            // package.
            if (installDialogManager == null || !installDialogManager.isShowing()) {
                installDialogManager = new InstallDialogManager();
            } else {
                return;
            }
            if (mContext != null && !mContext.isFinishing()) {
                installDialogManager.show(mContext);
            }
        }
    }

    public void onInstallResult(String pkgName) {
    }

    // 首次需要时向条目布局中加入下载进度条和安装按钮
    private void ensureDownloadViews(ViewHolder holder, AdData data) {
        if (holder.progressBar == null && holder.installButton == null) {
            View childView = LayoutInflater.from(getContext())
                    .inflate(R.layout.gamebox_tag_gamebox_normal_recommend_item_child_layout, holder.layout);
            holder.progressBar = (ProgressBar) childView.findViewById(R.id.game_download_progressbar);
            holder.installButton = (Button) childView.findViewById(R.id.game_download_install);
            holder.installButton.setTag(R.id.recommedLay, data);
            holder.installButton.setOnClickListener(this);
        }
    }

    private void reportDownload(String id, String packageName, String name,
                                String url) {
    }

    private void prepareDownload(AdData data) {
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    /**
     * Passing false lets reportExposure send again on its next call.
     */
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    /**
     * Starts enabled; disableExposure blocks every exposure report, forced ones included.
     */
    private boolean exposureEnabled = true;

    public void enableExposure() {
        exposureEnabled = true;
    }

    public void disableExposure() {
        exposureEnabled = false;
    }

}
