/*
 * Shows one promoted game card built from an AdData item: title, app name, use count, an icon, a
 * larger image and a download button. The host creates the card inside a GameBoxActivity, calls
 * setup to hand over a Handler, the parent group and a source string, and then calls bindData for
 * each item. Image loading is deferred through that Handler. The larger image stays hidden until
 * playEntryAnimation grows it into view; the end of that animation calls markShown, whose state
 * wasShown and isExpired read, while isVisibleOnScreen checks whether the card lies inside the
 * current tab's list. Clicks on the card or any of its parts report the item and, for non-static
 * cards, also open the game.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.ui.common.AppDetailNavigator;
import com.ixvotec.gamebox.ui.game.GameBoxActivity;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;

import java.util.ArrayList;
import java.util.List;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;

public class GameboxBaoCardLayoutA extends MarketBaseCardLayout implements View.OnClickListener {
    /**
     * Minimum gap in ms between shows, read by isExpired; since lastShownTime starts at 0,
     * isExpired is true until markShown first runs.
     */
    private static int SHOW_INTERVAL_MS = 1000;
    private static final int ANIMATION_DURATION_MS = 800;
    private Context context;
    private GameBoxActivity activity;
    private AdData item = null;
    private boolean shown = false;
    /**
     * Set while the entry animation runs, so a second playEntryAnimation call is ignored until
     * onAnimationEnd clears it.
     */
    private boolean animating = false;
    private List<String> recentIds = new ArrayList();
    private boolean isStatic = false;
    private boolean isFeatured = false;
    private long lastShownTime;
    private Handler handler = null;
    private int position = -1; //列表当前位置
    private GameboxBaoCardLayoutA.CardViews cardViews;
    private int padding;
    private ViewGroup parentGroup;
    private String source;

    public GameboxBaoCardLayoutA(Context context) {
        this(context, null);
    }

    /**
     * The context must be a GameBoxActivity because it is cast here for clicks and visibility
     * checks. Inflating in the constructor means cardViews is ready once construction ends.
     * Padding is 7 dp on the left, right and bottom and none on top, and the same value is reused
     * by isVisibleOnScreen.
     */
    public GameboxBaoCardLayoutA(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.activity = (GameBoxActivity) context;
        this.inflateLayout(context, this);
        this.padding = DisplayUtils.dpToPx(context, 7.0F);
        this.setPadding(this.padding, 0, this.padding, this.padding);
    }

    /**
     * Must run before bindData, which posts image loads to this handler; isStatic also decides
     * whether a click opens the game.
     */
    public void setup(boolean isStatic, ViewGroup parentGroup, Handler handler, String source) {
        this.isStatic = isStatic;
        this.handler = handler;
        this.source = source;
        this.parentGroup = parentGroup;
    }

    public void bindViews() {
        this.cardViews = new GameboxBaoCardLayoutA.CardViews();
        this.cardViews.tipText = (TextView) this.findViewById(R.id.tipText);
        this.cardViews.icon = (AppIconImageView) this.findViewById(R.id.imageview_icon);
        this.cardViews.appName = (TextView) this.findViewById(R.id.app_name);
        this.cardViews.appUseNum = (TextView) this.findViewById(R.id.app_use_num);
        this.cardViews.downloadButton = (Button) this.findViewById(R.id.btn_download);
        this.cardViews.baoImage = (AppIconImageView) this.findViewById(R.id.bao_image);
        this.cardViews.backgroundLayout = (RelativeLayout) this.findViewById(R.id.backgroud_layout);
        this.cardViews.baoImageLayout = (FrameLayout) this.findViewById(R.id.bao_image_layout);
        this.cardViews.xiaobaoziLayout = (RelativeLayout) this.findViewById(R.id.xiaobaozi_layout);
        MarginLayoutParams slp = (MarginLayoutParams) this.cardViews.xiaobaoziLayout.getLayoutParams();
        // Only the bottom margin changes, to -2, and that value is in pixels, not dp.
        slp.setMargins(slp.leftMargin, slp.topMargin, slp.rightMargin, -2);
    }

    public void inflateLayout(Context context, ViewGroup vg) {
        LayoutInflater.from(context).inflate(R.layout.gamebox_tag_bao_card_layout_a, vg, true);
        this.bindViews();
    }

    /**
     * Does nothing for a null item. A new item id resets shown and hides the large image so it can
     * animate again, while rebinding the same id keeps both. matchesId runs before item is
     * replaced, so on the first bind it returns false.
     */
    public void bindData(AdData item, boolean isFeatured, boolean hidenBaoziLayout, boolean isCurrentTab, int position) {
        System.currentTimeMillis();
        if (item != null) {
            if (!this.matchesId(item.getId())) {
                this.shown = false;
                this.cardViews.baoImageLayout.setVisibility(GONE);
            }
            this.item = item;
            this.isFeatured = isFeatured;
            this.position = position;
            this.cardViews.tipText.setText(this.item.getTitle());
            if (hidenBaoziLayout) {
                this.cardViews.xiaobaoziLayout.setVisibility(GONE);
            } else {
                this.cardViews.xiaobaoziLayout.setVisibility(VISIBLE);
            }
            String appName = this.item.getAppName();
            if (!TextUtils.isEmpty(appName)) {
                this.cardViews.appName.setText(appName);
            } else {
                this.cardViews.appName.setText("");
            }

            String numPrefix = this.item.getUseNumPrefix();
            String numSuffix = this.item.getUseNumSuffix();
            // The prefix gets a trailing space only when it is not blank, so "1.2M" and "plays"
            // give "1.2M plays". A blank prefix leaves just the suffix, and when both are blank
            // the count view is hidden although its text is still set.
            if (!TextUtils.isEmpty(numPrefix.trim())) {
                numPrefix = numPrefix + " ";
            }
            String numStr = numPrefix + numSuffix;
            if (TextUtils.isEmpty(numStr.trim())) {
                AppDetailNavigator.setVisibility(this.cardViews.appUseNum, View.GONE);
            } else {
                AppDetailNavigator.setVisibility(this.cardViews.appUseNum, View.VISIBLE);
            }
            this.cardViews.appUseNum.setText(numStr);

            // The runnable reads this.item when it runs, not when it is posted, so a later
            // bindData that lands before it runs makes it load the newer item's images.
            this.handler.post(new Runnable() {
                public void run() {
                    cardViews.icon.loadImage(GameboxBaoCardLayoutA.this.item.getIconUrl(), true);
                    cardViews.baoImage.setDefaultImageType(1);
                    cardViews.baoImage.loadImage(GameboxBaoCardLayoutA.this.item.getBaoImageUrl(), true);
                }
            });

            AppDetailNavigator.bindDownloadButton(cardViews.downloadButton, item);
            // Static cards go through prepareItem and attachViews right away.
            if (this.isStatic) {
                this.prepareItem(this.item);
                this.attachViews(this.item.getId(), this.cardViews);
            }

            // The whole card and each clickable part route to the same onClick.
            this.setOnClickListener(this);
            cardViews.xiaobaoziLayout.setOnClickListener(this);
            cardViews.backgroundLayout.setOnClickListener(this);
            cardViews.baoImageLayout.setOnClickListener(this);
            cardViews.downloadButton.setOnClickListener(this);
        }
    }

    public void playEntryAnimation() {
        if (!this.animating) {
            this.animating = true;
            this.cardViews.baoImageLayout.setVisibility(VISIBLE);
            AnimationSet as = new AnimationSet(true);
            // Vertical scale goes from 0.1 to full and horizontal from 1.12 down to full, pivoting
            // on the top centre of the view (type 1 is relative to self), so the image opens
            // downward while fading in over the same 800 ms.
            ScaleAnimation scale = new ScaleAnimation(1.12F, 1.0F, 0.1F, 1.0F, 1, 0.5F, 1, 0.0F);
            scale.setDuration(800L);
            as.addAnimation(scale);
            AlphaAnimation fade = new AlphaAnimation(0.1F, 1.0F);
            fade.setDuration(800L);
            as.addAnimation(fade);
            as.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                // Only a finished animation marks the card shown and starts the isExpired
                // interval.
                public void onAnimationEnd(Animation animation) {
                    GameboxBaoCardLayoutA.this.markShown();
                    GameboxBaoCardLayoutA.this.animating = false;
                }
            });
            this.cardViews.baoImageLayout.startAnimation(as);
        }
    }

    /**
     * False when no item is bound or the id is empty; otherwise a plain string compare with the
     * bound item's id.
     */
    public boolean matchesId(String id) {
        boolean ret = false;
        if (this.item != null && !TextUtils.isEmpty(id)) {
            ret = id.equals(this.item.getId());
        }

        return ret;
    }

    protected void markShown() {
        this.shown = true;
        this.lastShownTime = System.currentTimeMillis();
    }

    public boolean wasShown() {
        return this.shown;
    }

    public boolean isExpired() {
        //距上次展示是否已超过固定间隔时间
        return System.currentTimeMillis() - this.lastShownTime > (long) SHOW_INTERVAL_MS;
    }


    /**
     * Static cards only report the click, while others also open the game first. The first report
     * argument differs between featured and ordinary cards, and the serial is sent as text.
     */
    public void onClick(View v) {
        if (this.item != null) {
            if (!this.isStatic) {
                GameLaunchUtils.jumpToGame(this.activity, this.source, this.item, "g", false);
            }
            GameReporter.report(this.isFeatured ? 5 : 4, this.item, String.valueOf(this.item.getSerial()), 6, 0, 0, this.posId);
        }

    }

    private void onItemData(AdData item) {
    }

    public void onRecycle() {
    }

    private void logExtras(String id, String module, String extra1, String extra2) {
    }

    public void attachViews(String id, GameboxBaoCardLayoutA.CardViews views) {
    }

    private void prepareItem(AdData item) {
    }

    /**
     * True only when this card's position belongs to the selected tab, that tab has a list view,
     * the parent's top is greater than 0, and parent top plus card height plus padding still fits
     * within the list's height. Example: list 1000 px, card 300 px, padding 21 px and parent top
     * 600 give 921, so true; a parent top of 700 gives 1021, so false.
     */
    public boolean isVisibleOnScreen() {
        boolean ret = false;
        if (this.parentGroup != null && this.activity != null &&
                this.activity.isCurrentTabSelected(this.position) &&
                this.activity.getCurrentListView() != null) {
            int heightOfCurrentTab = this.activity.getCurrentListView().getHeight();
            int scrollDis = this.getHeight() + this.padding + this.parentGroup.getTop();
            if (scrollDis > this.padding && this.parentGroup.getTop() > 0 &&
                    heightOfCurrentTab >= scrollDis) //底部距离视图底部距离还在视图范围内
                ret = true;
        }

        return ret;
    }

    /**
     * Holds the child views found once in bindViews, so bindData does not search the view tree on
     * every bind.
     */
    static class CardViews {
        public TextView tipText = null;
        public AppIconImageView icon = null;
        public AppIconImageView baoImage = null;
        public TextView appName = null;
        public TextView appUseNum = null;
        public RelativeLayout backgroundLayout = null;
        public Button downloadButton = null;
        public FrameLayout baoImageLayout = null;
        public RelativeLayout xiaobaoziLayout = null;

        CardViews() {
        }
    }
}
