/*
 * Shows a horizontally paging gallery of loaded banner ads that loops endlessly when there are two
 * or more. In that case the adapter reports Integer.MAX_VALUE items and maps each adapter position
 * to a banner by modulo, and setBanners starts the selection at a large position that maps to
 * banner 0. Built page views are cached by adapter position, and an ad gets its view attached when
 * its page is selected or is built after being selected. Each banner index is reported on first
 * selection, and each ad-shown callback reports with the same section-and-index label.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import android.util.ArrayMap;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.widget.EcoGallery;
import com.ixvotec.gamebox.ui.widget.EcoGalleryAdapterView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;

public class GameboxFbBannerGallery extends EcoGallery {

    public static final int MULTI_BANNER_EXCLUDED_DP = 47;
    public static final int ONE_BANNER_EXCLUDED_DP = 33;
    private Context context;
    private List banners = new ArrayList(); //供画廊展示的列表
    /**
     * 当前屏幕宽度
     */
    private int screenWidth = 0;

    /**
     * Subtracted from screenWidth to give each page's width.
     */
    private int excludedWidth = 0;

    private LayoutInflater inflater;

    /**
     * Holders bound since the last setBanners, walked by refreshIcons and cleared in setBanners.
     */
    private List<AdItemHolder> boundHolders = new ArrayList<AdItemHolder>();

    private FbAdPageAdapter pageAdapter;
    /**
     * 每次刚启动时sectionIndex和placementTag都会为空，必须在 setBanners中赋值
     */
    private int sectionIndex = -1; //切区索引
    private String placementTag; //广告标识
    /**
     * 记录有上报过的广告坑位
     */
    private final List<Integer> reportedPositions = new ArrayList<Integer>();
    /**
     * 记录被选中过的坑位，用于判别加载完的广告是否需要 attach view
     */
    private final List<Integer> touchedPositions = new ArrayList<Integer>();
    /**
     * 缓存各坑位的 view，选中时用于 attach
     */
    private final Map<Integer, View> positionViews = new ArrayMap<>();

    private static final int PLACEHOLDER_IMAGE_TYPE = 1;

    public GameboxFbBannerGallery(Context context) {
        this(context, null);
    }

    /**
     * Page width comes from the screen width read once here, minus 47 dp until setExcludedWidthDp
     * changes it.
     */
    public GameboxFbBannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.setAnimationDuration(400);
        this.setUnselectedAlpha(1.0F);
        this.screenWidth = DisplayUtils.getScreenWidth(context);
        excludedWidth = DisplayUtils.dpToPx(this.context, MULTI_BANNER_EXCLUDED_DP);
        this.pageAdapter = new FbAdPageAdapter();
        this.setAdapter(this.pageAdapter);

        this.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int pos, long id) {
                // Recording the adapter position first lets getView attach the ad if this page's
                // view is built after the selection.
                Integer posInt = Integer.valueOf(pos);
                touchedPositions.add(posInt);
                final BannerAd bannerAd = (BannerAd) pageAdapter.getItem(pos);
                if (bannerAd != null && bannerAd.isLoaded()) {
                    bannerAd.attachView(positionViews.get(posInt));
                }
                // Reporting uses the banner index, so with 3 banners, adapter positions 4 and 7
                // both map to index 1 and report only once between them. The label is the section
                // index plus one, a dash, then the index: section 0, index 1 gives "1-1".
                final int realPos = pageAdapter.toBannerIndex(pos);
                Integer realPosInt = Integer.valueOf(realPos);
                if (reportedPositions.contains(realPosInt) == false) {
                    reportedPositions.add(realPosInt);
                    GameReporter.reportEvent(1);
                    GameReporter.report(2,
                            null,
                            (sectionIndex + 1) + "-" + realPos,
                            5,
                            0,0, placementTag);
                }
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Affects only pages built after this call, because getView reads excludedWidth when it sets
     * each page's layout params.
     */
    public void setExcludedWidthDp(int dp) {
        excludedWidth = DisplayUtils.dpToPx(context, dp);
    }

    public int getBannerCount() {
        return banners == null ? 0 : banners.size();
    }

    /**
     * For two or more banners, returns the largest multiple of the count not above 1073741823
     * (half of Integer.MAX_VALUE, rounded down), so the start position maps to banner 0 with about
     * a billion pages on each side. Example: 4 banners give 1073741823 - 3 = 1073741820; one or
     * zero banners give 0.
     */
    public int getPrimePosition() {
        int pos = 0;
        int size = getBannerCount();
        if (size > 1) {
            pos = 1073741823 - 1073741823 % size;
        }
        return pos;
    }

    /**
     * The list must not be null, since its elements are copied in with addAll. The selection moves
     * before the adapter is notified, and sectionIndex and placementTag label every report made
     * afterwards.
     */
    public void setBanners(List list, int sectionIndex, String placementTag) {
        boundHolders.clear();

        banners.clear();
        banners.addAll(list);
        this.sectionIndex = sectionIndex;
        this.setSelection(this.getPrimePosition()); //从中间位置开始，以便循环滚动
        pageAdapter.notifyDataSetChanged();
        this.placementTag = placementTag;
    }


    /**
     * Touch travel in pixels summed since the last ACTION_DOWN, used to decide the gesture's
     * direction.
     */
    float accumulatedDx = 0;
    float accumulatedDy = 0;
    float lastTouchX = 0;
    float lastTouchY = 0;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                accumulatedDx = 0;
                accumulatedDy = 0;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                try {
                    super.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                accumulatedDx += Math.abs(x - lastTouchX);
                accumulatedDy += Math.abs(y - lastTouchY);
                lastTouchX = x;
                lastTouchY = y;
                int minTravel = DisplayUtils.dpToPx(getContext(), 5); //5dp
                // Horizontal wins when its total exceeds vertical by more than 5 dp. At 3 px per
                // dp that is 15 px: dx 40 and dy 20 give 25 > 20, so the gallery intercepts. The
                // reverse hands control back to the parent, and anything in between changes
                // nothing yet.
                if (accumulatedDx - minTravel > accumulatedDy) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    result = true;
                } else if (accumulatedDy - minTravel > accumulatedDx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                try {
                    super.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return result;
    }

    /**
     * Equal x counts as not right, so a fling with no horizontal travel moves to the next page.
     */
    private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    /**
     * A rightward fling sends DPAD_LEFT and moves to the previous page, while a leftward fling
     * moves to the next.
     */
    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        // Any fling moves exactly one page, whatever its speed. It always consumes the fling.
        this.onKeyDown(this.isFlingRight(event1, event2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        GameReporter.reportEvent(3);
        return true;
    }

    /**
     * Reloads images only for holders bound since the last setBanners, skipping ads that have no
     * icon or cover.
     */
    public void refreshIcons() {
        for (AdItemHolder holder : boundHolders) {
            if (holder != null && holder.bannerAd != null) {
                if (holder.bannerAd.getIconImage() != null) {
                    holder.iconImage.loadImage(holder.bannerAd.getIconImage().getUrl(), true);
                }
                if (holder.bannerAd.getCoverImage() != null) {
                    holder.coverImage.loadImage(holder.bannerAd.getCoverImage().getUrl(), true);
                }
            }
        }
    }

    public class FbAdPageAdapter extends BaseAdapter {

        /**
         * With one banner, pos is returned unchanged and getCount is then 1, so pos is 0. With
         * several, e.g. 3 banners, pos 1073741824 maps to 1.
         */
        private int toBannerIndex(int pos) {
            if (getBannerCount() > 1) {
                pos = pos % getBannerCount();
            }
            return pos;
        }

        /**
         * Integer.MAX_VALUE items for two or more banners makes paging effectively endless;
         * otherwise the count is 0 or 1.
         */
        public int getCount() {
            return getBannerCount() > 1 ? Integer.MAX_VALUE : getBannerCount();
        }

        /**
         * Returns null for an out-of-range index, for example when no banners are set.
         */
        public Object getItem(int pos) {
            int index = toBannerIndex(pos);
            return index > -1 && index < getBannerCount() ? banners.get(index) : null;
        }

        public long getItemId(int pos) {
            return toBannerIndex(pos);
        }

        /**
         * Only loaded ads get a real page, and any other position gets an empty plain View. A
         * recycled view reuses the holder stored in its tag.
         */
        public View getView(int pos, View view, ViewGroup parent) {
            final BannerAd bannerAd = (BannerAd) getItem(pos);
            if (bannerAd != null && bannerAd.isLoaded()) {

                AdItemHolder holder;

                if (view == null) {
                    holder = new AdItemHolder();
                    view = inflater.inflate(R.layout.gamebox_tag_gamebox_facebook_item_layout, null);
                    holder.coverImage = (AppIconImageView) view.findViewById(R.id.coverIv);
                    holder.iconImage = (AppIconImageView) view.findViewById(R.id.iconIv);
                    holder.titleText = (TextView) view.findViewById(R.id.titleTv);
                    holder.subtitleText = (TextView) view.findViewById(R.id.subtitleTv);
                    holder.actionButton = (Button) view.findViewById(R.id.btn);
                    view.setTag(holder);
                } else {
                    holder = (AdItemHolder) view.getTag();
                }

                // The holder now points at this ad; the contains check keeps a recycled holder
                // from being listed twice for refreshIcons.
                holder.bannerAd = bannerAd;
                if (boundHolders.contains(holder) == false) {
                    boundHolders.add(holder);
                }

                // Width is the screen width minus the excluded width, e.g. 1080 px minus 47 dp at
                // 3 px per dp gives 939 px.
                view.setLayoutParams(new EcoGallery.LayoutParams(screenWidth - excludedWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

                String title = bannerAd.getTitle();
                if (TextUtils.isEmpty(title)) {
                    holder.titleText.setVisibility(View.GONE);
                } else {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.titleText.setText(title);
                }

                String subtitle = bannerAd.getSubtitle();
                if (TextUtils.isEmpty(subtitle)) {
                    holder.subtitleText.setVisibility(View.GONE);
                } else {
                    holder.subtitleText.setVisibility(View.VISIBLE);
                    holder.subtitleText.setText(subtitle);
                }

                String action = bannerAd.getActionText();
                if (TextUtils.isEmpty(action)) {
                    holder.actionButton.setVisibility(View.GONE);
                } else {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(action);
                }

                holder.iconImage.setDefaultImageType(-1);
                if (bannerAd.getIconImage() != null) {
                    holder.iconImage.loadImage(bannerAd.getIconImage().getUrl(), true);
                }

                holder.coverImage.setDefaultImageType(PLACEHOLDER_IMAGE_TYPE);
                if (bannerAd.getCoverImage() != null) {
                    holder.coverImage.loadImage(bannerAd.getCoverImage().getUrl(), true);
                }

                // The listener gets the banner index, so shown reports use the same label as
                // selection reports.
                final int position = toBannerIndex(pos);
                bannerAd.setListener(new AdEventListener(position));
                Integer posInt = Integer.valueOf(pos);
                // Caches the view by adapter position for onItemSelected, and attaches the ad now
                // if that position was selected before its view existed.
                positionViews.put(posInt, view);
                if (touchedPositions.contains(posInt)) {
                    bannerAd.attachView(view);
                }

                return view;
            } else {
                return new View(context);
            }

        }
    }

    /**
     * Keeps one page's child views plus the ad last bound to it, so refreshIcons can reload its
     * images.
     */
    private static final class AdItemHolder {
        AppIconImageView coverImage;
        AppIconImageView iconImage;
        TextView titleText;
        TextView subtitleText;
        Button actionButton;

        BannerAd bannerAd;

        AdItemHolder() {
        }
    }

    /**
     * Reports each ad-shown callback with the banner index given at bind time; the load, error and
     * click callbacks do nothing.
     */
    private class AdEventListener implements BannerAd.BannerAdListener {

        private int adPosition;

        public AdEventListener(int position) {
            adPosition = position;
        }

        @Override
        public void onAdShown(com.facebook.ads.Ad ad) {
            GameReporter.reportEvent(2);
            GameReporter.report(6,
                    null,
                    (sectionIndex + 1) + "-" + adPosition,
                    5,
                    0,0, placementTag);
        }

        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
        }
    }


}
