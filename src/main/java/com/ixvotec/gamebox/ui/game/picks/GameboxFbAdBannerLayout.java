/*
 * Wraps the banner gallery in a layout that starts hidden and is shown or hidden by the caller.
 * bindBanners adjusts this layout's padding, the gallery's left margin and the page width before
 * handing the list to the gallery. A null or empty list changes nothing, visibility included.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixvotec.activesdk.R;

import java.util.List;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;

public class GameboxFbAdBannerLayout extends RelativeLayout {
    private Context context;
    private GameboxFbBannerGallery gallery; //FB广告

    public GameboxFbAdBannerLayout(Context context) {
        this(context, null);
    }

    public GameboxFbAdBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.gamebox_tag_gamebox_banner_layout, this);
        this.initViews();
        this.hide();
    }

    private void initViews() {
        gallery = (GameboxFbBannerGallery) this.findViewById(R.id.gallery);
        gallery.setSpacing(DisplayUtils.dpToPx(this.context, 7.0F));
    }

    public void show() {
        if (this.getVisibility() != View.VISIBLE) {
            this.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A view set to INVISIBLE counts as neither visible here nor hidden in isHidden.
     */
    public boolean isVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    public boolean isHidden() {
        return View.GONE == this.getVisibility();
    }

    public void hide() {
        if (this.getVisibility() != View.GONE) {
            this.setVisibility(View.GONE);
        }

    }

    /**
     * With one banner: 14 padding on each side (raw pixels, not dp), no left margin, and 33 dp
     * taken off the page width. With several: no padding, a -13 dp left margin that pulls the
     * gallery left, and 47 dp taken off.
     */
    public void bindBanners(List list, int sectionIndex, String placementTag) {
        if (list != null && list.isEmpty() == false) {//fb广告
            MarginLayoutParams slp = (MarginLayoutParams) gallery.getLayoutParams();
            if (list.size() == 1) {
                this.setPadding(14, 0, 14, 0);
                slp.setMargins(-DisplayUtils.dpToPx(context, 0.0F), slp.topMargin, slp.rightMargin, slp.bottomMargin);
                gallery.setExcludedWidthDp(GameboxFbBannerGallery.ONE_BANNER_EXCLUDED_DP);
            } else {
                this.setPadding(0, 0, 0, 0);
                slp.setMargins(-DisplayUtils.dpToPx(context, 13.0F), slp.topMargin, slp.rightMargin, slp.bottomMargin);
                gallery.setExcludedWidthDp(GameboxFbBannerGallery.MULTI_BANNER_EXCLUDED_DP);
            }
            gallery.setBanners(list, sectionIndex, placementTag);
        }
    }

    /**
     * Reloads icon and cover images only for pages the gallery has already built.
     */
    public void refreshImages() {
        gallery.refreshIcons();
    }
}
