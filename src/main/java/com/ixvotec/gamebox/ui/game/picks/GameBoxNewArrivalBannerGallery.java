/*
 * The adapter reports a huge count whenever there are two or more games and maps every position
 * back with a modulo, so the gallery can be swiped either way almost without end. setData copies
 * the lists and jumps to a position near the middle of that range that shows the first game. Auto
 * play needs setHandler first. It runs on a self-reposting Runnable that each start or stop arms
 * or disarms. Clicks go to the listener with the source given in setData.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.widget.EcoGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner gallery of the picks cards 1018, 1024, 1025, 1027, 1028 and 1045: it loops round
 * its games and, while auto play runs, moves on a page every three seconds. A page shows the
 * card's title for it when the card has one, else the game's title. Without the detail tip the
 * card counts its animation as shown.
 */
public class GameBoxNewArrivalBannerGallery extends EcoGallery {
    private static final long AUTO_PLAY_MS = 3000L;
    private final List<AdData> banners = new ArrayList<AdData>();
    private final List<String> titles = new ArrayList<String>();
    private final BannerAdapter adapter = new BannerAdapter();
    private GamePicksBannerLayout bannerLayout;
    private Handler handler;
    private OnClickBannerItemListener clickListener;
    private String source;
    private boolean download;
    private boolean autoPlay;
    private int parentWidth;

    public interface OnClickBannerItemListener {
        void onBannerItemClick(String from, AdData data);
    }

    /**
     * Each run moves one page forward the way a right key press does, then schedules itself again.
     * Once autoPlay is off, or fewer than two games remain, it stops rescheduling and the chain
     * ends.
     */
    private final Runnable autoPlayStep = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && getBannerCount() > 1) {
                onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                handler.postDelayed(this, AUTO_PLAY_MS);
            }
        }
    };

    public GameBoxNewArrivalBannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimationDuration(400);
        setSpacing(DisplayUtils.dpToPx(context, 7f));
        setAdapter(adapter);
    }

    public void setGamePicksBannerLayout(GamePicksBannerLayout layout) {
        bannerLayout = layout;
    }

    /**
     * Without a handler, startAutoPlay does nothing, and stopAutoPlay only clears the flag.
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnClickBannerItemListener(OnClickBannerItemListener listener) {
        clickListener = listener;
    }

    /**
     * Used as each page's width. Zero or less means the pages match the gallery's width.
     */
    public void setParentWidth(int width) {
        parentWidth = width;
    }

    public void setShouldShowDetailTip(boolean show) {
        if (bannerLayout != null) {
            bannerLayout.setIsShowedAnim(!show);
        }
    }

    /**
     * Both lists are copied, so later changes to the caller's lists don't reach the gallery.
     * titles is read by index alongside data: a game with no title at its index shows its own
     * title.
     */
    public void setData(String source, List<AdData> data, String title, List<String> titles, boolean download) {
        this.source = source;
        this.download = download;
        banners.clear();
        banners.addAll(data);
        this.titles.clear();
        this.titles.addAll(titles);
        adapter.notifyDataSetChanged();
        // 1073741823 is about half of Integer.MAX_VALUE. Subtracting the remainder makes the
        // position a multiple of the count, which maps to game 0. With 4 games: 1073741823 % 4 =
        // 3, so the selection is 1073741820, game 0, with about a billion positions on either
        // side.
        setSelection(getBannerCount() > 1 ? 1073741823 - 1073741823 % getBannerCount() : 0);
    }

    public int getBannerCount() {
        return banners.size();
    }

    public AdData getItem(int index) {
        return index >= 0 && index < banners.size() ? banners.get(index) : null;
    }

    /**
     * The autoPlay guard keeps a second call from starting a second chain, which would move the
     * pages twice as often. The first step comes after three seconds, not at once.
     */
    public void startAutoPlay() {
        if (handler != null && !autoPlay) {
            autoPlay = true;
            handler.postDelayed(autoPlayStep, AUTO_PLAY_MS);
        }
    }

    /**
     * removeCallbacks also drops a step that is already queued, so no move happens after this
     * call.
     */
    public void stopAutoPlay() {
        autoPlay = false;
        if (handler != null) {
            handler.removeCallbacks(autoPlayStep);
        }
    }

    private class BannerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With one game or none, the real count is returned, so a single page neither loops
            // nor repeats.
            return getBannerCount() > 1 ? Integer.MAX_VALUE : getBannerCount();
        }

        @Override
        public Object getItem(int position) {
            // Math.max(1, …) keeps the modulo from dividing by zero when there are no games.
            // getItem then returns null for the empty list.
            return GameBoxNewArrivalBannerGallery.this.getItem(position % Math.max(1, getBannerCount()));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int index = position % Math.max(1, getBannerCount());
            final AdData data = GameBoxNewArrivalBannerGallery.this.getItem(index);
            // A recycled page is reused only when it is already a GameBoxNewArrivalAppView;
            // anything else is replaced.
            GameBoxNewArrivalAppView view = convertView instanceof GameBoxNewArrivalAppView
                    ? (GameBoxNewArrivalAppView) convertView : new GameBoxNewArrivalAppView(getContext());
            // Happens only when there are no games. The page is left blank, with no click handler
            // and no layout params set.
            if (data == null) {
                return view;
            }
            view.setLayoutParams(new LayoutParams(parentWidth > 0 ? parentWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            view.bind(data, index < titles.size() ? titles.get(index) : data.getTitle(), download);
            // A fresh listener on each bind captures this page's game, so a reused view never
            // reports the game it showed before.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onBannerItemClick(source, data);
                    }
                }
            });
            return view;
        }
    }
}
