/*
 * Base layout for the picks cards, offering hooks and shared helpers for subclasses. The
 * constructor calls onInit, so a subclass sets itself up there. loadColors fills the color fields
 * that setTextColorByLevel reads, so it must run first. show and hide switch the card between a
 * full row and a collapsed one inside a list. bind, setTopNum and setExtra do nothing here and are
 * meant to be overridden.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.ui.game.data.AdData;

/**
 * 卡片基类
 */
public class MarketBaseCardLayout extends RelativeLayout {
    public static final String PREFIX = "CM_PLAY_RUANGUAN:";
    /**
     * All five color fields stay 0, a fully transparent color, until loadColors runs.
     */
    protected int greyColor;
    protected int blackColor;
    protected int lightGreyColor;
    protected int blueColor;
    protected int lightRedColor;
    protected String posId = "";
    protected String parentId = "";
    private int screenWidth = 0;
    public ItemOperListener itemOperListener;

    public MarketBaseCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // onInit runs inside the super-constructor chain, so an override runs before the
        // subclass's own field initializers.
        onInit(context);
    }

    public MarketBaseCardLayout(Context context) {
        this(context, null);
    }

    public void setPosId(String id) {
        posId = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    protected void onInit(Context context) {
    }

    protected void loadColors() {
        greyColor = getResources().getColor(R.color.market_picks_item_grey);
        blackColor = getResources().getColor(R.color.market_picks_item_black);
        lightGreyColor = getResources().getColor(R.color.market_picks_item_light_grey);
        blueColor = getResources().getColor(R.color.market_picks_item_blue);
        lightRedColor = getResources().getColor(R.color.market_picks_item_light_red);
    }

    public interface ItemOperListener {
        void onItemAction(String action, AdData data);

        void onTagAction(String action, String data);
    }

    public void setOnItemOperListener(ItemOperListener listener) {
        this.itemOperListener = listener;
    }

    protected String stripPrefix(String tag) {
        if (TextUtils.isEmpty(tag)) {
            // A null or empty tag is returned as it is.
            return tag;
        }
        if (tag.startsWith(PREFIX)) {
            // Example: "CM_PLAY_RUANGUAN:abc" becomes "abc". A tag without the prefix is returned
            // unchanged.
            tag = tag.substring(PREFIX.length(), tag.length());
            if (TextUtils.isEmpty(tag)) {
            }
        }
        return tag;
    }

    /**
     * 数据绑定到内部ui
     *
     * @param data
     */
    public void bind(AdData data, boolean isWifi, boolean isShowDown) {
    }

    public void setTopNum(int num) {
        // 不处理此事件
    }

    public void show() {
        // Acts only on a change of state. The params are AbsListView ones, so the card is expected
        // to sit in a list or grid.
        if (getVisibility() != View.VISIBLE) {
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        if (getVisibility() != View.GONE) {
            // A hidden card also gets a height of 1px as well as GONE, so its row collapses. show
            // puts back WRAP_CONTENT.
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 1));
            setVisibility(GONE);
        }
    }

    public void setScreenWidth(int width) {
        this.screenWidth = width;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setExtra(String extra) {
    }

    protected void setTextColorByLevel(TextView tv, int tagLevel, int defaultColor) {
        // Levels 1 to 5 pick the loaded colors. Any other level, including 0 and negative ones,
        // uses defaultColor.
        switch (tagLevel) {
            case 1:
                tv.setTextColor(greyColor);
                break;
            case 2:
                tv.setTextColor(blackColor);
                break;
            case 3:
                tv.setTextColor(lightGreyColor);
                break;
            case 4:
                tv.setTextColor(blueColor);
                break;
            case 5:
                tv.setTextColor(lightRedColor);
                break;
            default:
                tv.setTextColor(defaultColor);
        }
    }
}
