/*
 * Hosts the banner carousel inflated from its layout and prepares the data it shows. bindData
 * drops sub-ads that the controller hides and those already recorded as shown under type 2, the
 * same type the carousel records on display. It then numbers the rest and sets the spacing for one
 * banner or for several before passing the list to the gallery.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.ui.game.data.AdData;

import java.util.List;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;

/**
 * html5单张图片样式的容器
 */
public class GameboxHtmlBannerLayout extends RelativeLayout {
    private GameboxHtmlBannerGallery gallery;
    private Context context;

    public GameboxHtmlBannerLayout(Context context) {
        this(context, null);
    }

    public GameboxHtmlBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.gamebox_tag_html_banner_layout, this);
        initViews();
    }

    private void initViews() {
        gallery = (GameboxHtmlBannerGallery) findViewById(R.id.gallery);
        // The spacing between pages is 7dp, converted to pixels.
        gallery.setSpacing(DisplayUtils.dpToPx(context , 7.f));
    }

    public void bindData(AdData item, int order, boolean hasScrolled, PicksController dataSource, boolean loadFlag) {
        if (item == null) {
            return;
        }
        // Only sub-ads that pass both filters are numbered. Sub-positions are therefore
        // consecutive over what is actually shown.
        List<AdData> banners = dataSource.filterHidden(item.getSubAds());
        List<AdData> bannerList = PicksShowFilter.getInstance().filterShown(
                banners, 2);
        final int count = bannerList.size();
        for (int i = 0; i < count; ++i) {
            AdData sub = bannerList.get(i);
            if (sub != null) {
                // Sub-positions are 1-based. They become the part after the dash in the carousel's
                // "slot-sub" report strings.
                sub.setSubPosition(i + 1);
                sub.setParentPosId(item.getPosId());
            }
        }
        // The cast assumes the gallery's layout params support margins. Only the left margin is
        // changed.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
        if (1 == bannerList.size()) {
            // Padding values are raw pixels, not converted from dp. A single banner gets a
            // narrower page (33dp excluded) with no left pull. Several banners shift the gallery
            // 13dp to the left.
            setPadding(14, 0, 14, 0);
            lp.setMargins(-DisplayUtils.dpToPx(context, 0), lp.topMargin, lp.rightMargin, lp.bottomMargin);
            gallery.setExcludedWidthDp(GameboxHtmlBannerGallery.SINGLE_EXCLUDED_WIDTH_DP);
        } else {
            setPadding(0, 0, 0, 0);
            lp.setMargins(-DisplayUtils.dpToPx(context, 13), lp.topMargin, lp.rightMargin, lp.bottomMargin);
            gallery.setExcludedWidthDp(GameboxHtmlBannerGallery.MULTI_EXCLUDED_WIDTH_DP);
        }
        gallery.setBanners(bannerList, order, hasScrolled, dataSource, loadFlag);
    }
}
