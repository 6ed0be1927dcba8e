/*
 * Shows a horizontally swiping carousel of banner ads. Every position maps back to a banner index
 * by modulo, so with two or more banners it wraps around with no end. setBanners copies the list,
 * resets the selection and refreshes the inner adapter. The adapter builds each page with its size
 * taken from the screen and excluded widths. The selection listener records each banner's display
 * once per banner list. Touch interception decides whether a drag belongs to the carousel or to
 * the scrolling parent. A fling is turned into a single key step, and a tap launches the game and
 * reports the click.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.ui.widget.EcoGallery;
import com.ixvotec.gamebox.ui.widget.EcoGalleryAdapterView;

import java.util.ArrayList;
import java.util.List;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;

/**
 * Html Banner 样式
 */
public class GameboxHtmlBannerGallery extends EcoGallery {
    public static final int SINGLE_EXCLUDED_WIDTH_DP = 33;
    public static final int MULTI_EXCLUDED_WIDTH_DP = 47;
    private static final int DEFAULT_INDEX = 1;
    /**
     * Holds a copy of the caller's list, because setBanners clears and refills it. Only AdData
     * items are read from it.
     */
    private List banners = new ArrayList();
    /**
     * Screen width in pixels, read once in the constructor. Every page is this wide minus
     * excludedWidth.
     */
    private int galleryWidth = 0;
    /**
     * Pixel width taken off each page. It starts at MULTI_EXCLUDED_WIDTH_DP and is changed through
     * setExcludedWidthDp.
     */
    private int excludedWidth = 0;
    private List<ViewHolder> boundHolders = new ArrayList<>();
    /**
     * Real banner indices whose display was already reported for the current list. Selecting the
     * same index again does not report it again.
     */
    private final List<Integer> reportedPositions = new ArrayList<>();
    private final List<Integer> selectedPositions = new ArrayList<>();
    private PicksController dataSource;
    private Context context;
    private String sourceTag;
    private int slotIndex = -1;
    private boolean loadFlag;
    private boolean hasScrolled = false;
    private HtmlAdPageAdapter pageAdapter;
    private LayoutInflater inflater;

    public GameboxHtmlBannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setAnimationDuration(400);
        setUnselectedAlpha(1.f);
        galleryWidth = DisplayUtils.getScreenWidth(context);
        // The multi-banner width is the default until setExcludedWidthDp is called.
        excludedWidth = DisplayUtils.dpToPx(this.context, MULTI_EXCLUDED_WIDTH_DP);
        pageAdapter = new HtmlAdPageAdapter();
        setAdapter(pageAdapter);
        setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                selectedPositions.add(position);
                // The adapter position can be huge in wrap mode. Reduce it to the list index
                // before using it to report or to look up the banner.
                int realPos = pageAdapter.toRealPosition(position);

                if (!reportedPositions.contains(realPos)) {
                    reportedPositions.add(realPos);
                    AdData item = (AdData) pageAdapter.getItem(realPos);
                    StringBuilder displayPos = new StringBuilder();
                    // Builds the position as "slot-sub", with the slot 1-based. For example,
                    // slotIndex 0 and sub-position 2 give "1-2". dataSource must already be set by
                    // setBanners, or the report call below cannot get its adapter.
                    displayPos.append(slotIndex + 1).append("-").append(item.getSubPosition());
                    // Show report type is 1 while the slot is within the first screen, and 2
                    // otherwise.
                    GameReporter.report(dataSource.getAdapter().isPositionVisible(slotIndex) ? 1
                            : 2, item, displayPos.toString(), 31, 0, 0, sourceTag);

                    GameLaunchUtils.reportAd(item, sourceTag, 50, "g");
                    // 展示上报
                    PicksShowFilter.getInstance().recordShown(item.getPackageName(), 2);
                }
            }

            @Override
            public void onNothingSelected(EcoGalleryAdapterView<?> parent) {

            }
        });
    }

    public GameboxHtmlBannerGallery(Context context) {
        this(context, null);
    }

    public void setExcludedWidthDp(int excludedWidthDp) {
        // Takes effect only for pages bound after this call. bindData calls it before setBanners,
        // so the refresh there uses the new width.
        this.excludedWidth = DisplayUtils.dpToPx(context, excludedWidthDp);
    }

    public int getBannerCount() {
        return null == banners ? 0 : banners.size();
    }

    public int getPrimePosition() {
        if (getBannerCount() > 1) {
            // Subtracting the remainder leaves a multiple of the banner count, so toRealPosition
            // maps the start position to index 0, the first banner. A single banner or an empty
            // list starts at 0.
            return 1073741823 - 1073741823 % getBannerCount();
        } else {
            return 0;
        }
    }

    public void setBanners(List banners, int slotIndex, boolean hasScrolled, PicksController dataSource, boolean loadFlag) {
        boundHolders.clear();
        // New banners are reported again; the same banners bound again are not.
        if (!this.banners.equals(banners)) {
            reportedPositions.clear();
        }
        this.hasScrolled = hasScrolled;
        this.dataSource = dataSource;
        this.banners.clear();
        this.banners.addAll(banners);
        this.slotIndex = slotIndex;
        // dataSource is assigned first, because a selection can reach the listener, and the
        // listener calls dataSource.
        setSelection(getPrimePosition());
        pageAdapter.notifyDataSetChanged();
        sourceTag = this.dataSource.getAdapter().getCacheKey();
        this.loadFlag = loadFlag;
    }

    float accumX = 0.f;
    float accumY = 0.f;
    float lastX = 0.f;
    float lastY = 0.f;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                accumX = 0.f;
                accumY = 0.f;
                lastX = event.getX();
                lastY = event.getY();
                // Stops the parent from stealing the gesture until the MOVE steps decide its
                // direction.
                getParent().requestDisallowInterceptTouchEvent(true);
                try {
                    // Feeds the down event to the gallery's own touch handling, so that later
                    // moves and flings have a starting point. Any exception it throws is only
                    // printed.
                    super.onTouchEvent(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                // Sums the absolute travel on each axis since the down event. This way a zig-zag
                // drag counts its full path, not only its net offset.
                accumX += Math.abs(x - lastX);
                accumY += Math.abs(y - lastY);
                lastX = x;
                lastY = y;
                int threshold = DisplayUtils.dpToPx(getContext(), 5);
                // Intercepts once horizontal travel beats vertical travel by more than 5dp. For
                // example, at density 2 the threshold is 10px, so accumX 20 and accumY 4 give 20 -
                // 10 = 10 > 4, and the carousel takes the drag. If vertical travel wins instead,
                // the parent may intercept, for example to scroll the list.
                if ((accumX - threshold) > accumY) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                } else if ((accumY - threshold) > accumX) {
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
        return false;
    }

    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right maps to DPAD_LEFT, which steps to the previous banner.
        // super.onFling is not called, so the gallery's own fling scroll is skipped.
        final int keyCode = isSwipeRight(e1, e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
        onKeyDown(keyCode, null);
        GameReporter.reportEvent(3);
        return true;
    }

    public class HtmlAdPageAdapter extends BaseAdapter {

        private int toRealPosition(int position) {
            // With one banner or none, the position is used unchanged, because getCount does not
            // wrap then.
            return getBannerCount() > 1 ? (position % getBannerCount()) : position;
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages with two or more banners give the endless wrap. One banner
            // gives a single page, and none gives zero.
            return getBannerCount() > 1 ? Integer.MAX_VALUE : getBannerCount();
        }

        @Override
        public Object getItem(int position) {
            int realPos = toRealPosition(position);
            return (realPos > -1 && realPos < getBannerCount()) ?
                    banners.get(realPos) : null;
        }

        @Override
        public long getItemId(int position) {
            return toRealPosition(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AdData item = (AdData) getItem(position);
            if (item == null) {
                // A position that maps outside the list gets an empty placeholder view, not a
                // banner page.
                return new View(context);

            }
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gamebox_tag_picks_html5_banner_layout, null);

                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.cornerIcon = (ImageView) convertView.findViewById(R.id.boost_corner_icon);
                holder.icon = (AppIconImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.item = item;

            // Pages are recycled, so a holder is recorded only once, even though it is rebound
            // many times.
            if (!boundHolders.contains(holder)) {
                boundHolders.add(holder);
            }

            // Example: a 1080px screen with 47dp excluded at density 3 (141px) gives pages 939px
            // wide. The image height is then 939 / 1.9, truncated to 494.
            int width = galleryWidth - excludedWidth;
            EcoGallery.LayoutParams lp = new EcoGallery.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            convertView.setLayoutParams(lp);
            holder.title.setText(item.getTitle());
            String icontag = item.getIconTag();
            // Shows the corner badge only for icon tags with the "gamebox_egret:" prefix. An empty
            // or null tag hides it.
            if (!TextUtils.isEmpty(icontag) && icontag.startsWith("gamebox_egret:")) {
                holder.cornerIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cornerIcon.setVisibility(View.GONE);
            }

            float realRatio = 1.9f;
            float realH = (float) width / realRatio;
            ViewGroup.LayoutParams icLp = holder.icon.getLayoutParams();
            icLp.height = (int) realH;
            icLp.width = width;
            holder.icon.setDefaultImageType(1);
            holder.icon.loadImage(item.getImageUrl(), loadFlag);
            // The listener is replaced on every bind, so a recycled page launches the banner it
            // now shows, not the one it showed before.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBannerClicked(item);
                }
            });
            return convertView;
        }
    }

    private void onBannerClicked(AdData banner) {
        GameLaunchUtils.jumpToGame(context, sourceTag, banner, "g", false);
        StringBuilder displayPos = new StringBuilder();
        // Same "slot-sub" format as the display report. For example, slotIndex 2 and sub-position
        // 1 give "3-1".
        displayPos.append(slotIndex + 1).append("-").append(banner.getSubPosition());
        // Click report type is 5 once the list has been scrolled and 4 before.
        GameReporter.report(hasScrolled ? 5 : 4, banner, displayPos.toString(), 31, 0, 0, sourceTag);
    }

    private static final class ViewHolder {
        AppIconImageView icon;
        TextView title;
        AdData item;
        ImageView cornerIcon;
    }
}
