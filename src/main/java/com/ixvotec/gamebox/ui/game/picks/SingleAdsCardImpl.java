/*
 * Renders one ad as a list row and handles clicks on rows through one shared instance. getView
 * reuses a row through its ViewHolder tag, fills the name, use count, description and badge, posts
 * the icon load to the given handler, and stores a CardTag on the row's inner layout. onClick
 * reads that CardTag back to report the click and open the game, so the listener itself keeps no
 * per-row state.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.base.ui.GameUiUtils;
import com.ixvotec.gamebox.core.GameBoxManager;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;
import com.ixvotec.gamebox.util.ViewUtils;

public class SingleAdsCardImpl implements View.OnClickListener {

    private static SingleAdsCardImpl instance = null;

    /**
     * Synchronized, so concurrent first calls create only one instance, whose inflater comes from
     * the application context.
     */
    public static synchronized SingleAdsCardImpl getInstance() {

        if (instance == null) {
            instance = new SingleAdsCardImpl();
        }
        return instance;

    }

    private LayoutInflater inflater = null;

    private SingleAdsCardImpl() {
        if (inflater == null) {
            inflater = LayoutInflater.from(GameBoxManager.getAppContext());
        }

    }

    public View getView(final AdData data, int position, View view, boolean download,
                        boolean inFirstScreen, Handler handler, Activity activity, String posId) {

        // A null ad yields an empty placeholder View; it has no tag, so when it is passed back in
        // it is replaced by a newly inflated row.
        if (data == null) {
            return new View(GameBoxManager.getAppContext());
        }

        View convertView = view;
        ViewHolder holder = null;

        // A recycled view is reused only when it carries a tag, which is then cast to ViewHolder.
        if (null == convertView || convertView.getTag() == null) {
            Log.d("getView",
                    "getGenernalAppView SingleAdsCardImpl  new");
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.gamebox_tag_gamebox_game_app_single_ad, null);
            holder.iconView = (AppIconImageView) convertView
                    .findViewById(R.id.imageview_icon);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.app_name);
            holder.tagView = (ImageView) convertView
                    .findViewById(R.id.app_tag);
            holder.useNumView = (TextView) convertView.findViewById(R.id.app_use_num);
            holder.downloadView = (ImageView) convertView.findViewById(R.id.btn_download);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
            holder.lineView = convertView.findViewById(R.id.line);
            holder.layoutView = (RelativeLayout) convertView
                    .findViewById(R.id.listitem_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first row shows the divider line.
        if (position==0){
            holder.lineView.setVisibility(View.VISIBLE);
        }else {
            holder.lineView.setVisibility(View.GONE);
        }

        String name = data.getTitle();
        if (!TextUtils.isEmpty(name)) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText("");
        }

        String useNum = "";
        if (!TextUtils.isEmpty(data.getUseNum())) {
            useNum += data.getUseNum();
        }

        // The use-count view is hidden when the ad has no count text.
        if (!TextUtils.isEmpty(useNum)) {
            holder.useNumView.setText(useNum);
            ViewUtils.setVisibility(holder.useNumView, View.VISIBLE);
        } else {
            holder.useNumView.setText("");
            ViewUtils.setVisibility(holder.useNumView, View.GONE);
        }

        String desc = data.getDescription();

        if (TextUtils.isEmpty(desc)) {
            setViewVisibility(holder.descView, View.GONE);
        } else {
            // The description is rendered as HTML markup.
            holder.descView.setText(Html.fromHtml(desc));
            setViewVisibility(holder.descView, View.VISIBLE);
        }

        final ViewHolder holderRef = holder;

        Runnable updateIconRunnable = new Runnable() {
            @Override
            public void run() {

                holderRef.iconView.loadImage(data.getIconUrl(),
                        download);
            }
        };
        // The icon loads later on the handler's thread, after getView has already returned the
        // row.
        handler.post(updateIconRunnable);

        // Tag type 1 shows the new badge and 2 the hot badge; 0 and any other value hide it.
        switch (data.getTagType()) {
            case 1:
                ViewUtils.setVisibility(holder.tagView, View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.gamebox_tag_app_new);
                break;
            case 2:
                ViewUtils.setVisibility(holder.tagView, View.VISIBLE);
                holder.tagView.setImageResource(R.drawable.gamebox_tag_app_hot);
                break;
            case 0:
                ViewUtils.setVisibility(holder.tagView, View.GONE);
                break;
            default:
                ViewUtils.setVisibility(holder.tagView, View.GONE);
                break;
        }

        GameUiUtils.bindMarketIcon(holder.downloadView, data);
        // The CardTag goes on layoutView, not on convertView, whose tag is the ViewHolder; this
        // shared instance is the click listener of every row.
        CardTag.bindToView(holder.layoutView, position, inFirstScreen, data, activity, posId);
        holder.layoutView.setOnClickListener(this);
        return convertView;
    }

    /**
     * 设置view的显示/隐藏
     */
    private void setViewVisibility(View v, int visibility) {
        // Skips the call when the visibility already matches.
        if (v.getVisibility() != visibility) {
            v.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Expects the clicked view to carry a CardTag set by bindToView.
            CardTag cardTag = (CardTag) v.getTag();
            AdData data = cardTag.ad;

            if (data != null) {
                // Reported values come from this row: a row of the first screen gives 4, otherwise
                // 5. An empty description gives 4, otherwise 3.
                GameReporter.report(cardTag.inFirstScreen ? 4 : 5,
                        data, String.valueOf(data.getShowType()), TextUtils.isEmpty(data.getDescription()) ? 4 : 3, 0, 0, cardTag.posid);
                // Opens the game after the report, using the activity and posid stored for the
                // row.
                GameLaunchUtils.jumpToGame(cardTag.activity, cardTag.posid, data, "g", false);
            }
        }
    }

    /**
     * Holds a row's child views, cached in the row's root view tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        public AppIconImageView iconView = null;
        public TextView nameView = null;
        public TextView useNumView = null;
        public ImageView tagView = null;
        public ImageView downloadView = null;
        public RelativeLayout layoutView = null;
        public TextView descView;
        public View lineView;
    }

    /**
     * Per-row click state kept in the clicked view's tag. It holds the ad, position, first-screen
     * flag, hosting activity and the posid of the row's list.
     */
    static class CardTag {
        AdData ad;
        int position;
        boolean inFirstScreen;
        Activity activity;
        String posid;

        public static void bindToView(View view, int position, boolean inFirstScreen, AdData ad, Activity activity, String posid) {
            if (view != null) {
                Object t = view.getTag();
                CardTag cardTag = null;

                // An existing CardTag is reused and every field is overwritten, so a recycled row
                // never keeps the previous ad.
                if (t == null || !(t instanceof CardTag)) {
                    cardTag = new CardTag();
                } else {
                    cardTag = (CardTag) t;
                }
                cardTag.ad = ad;
                cardTag.position = position;
                cardTag.inFirstScreen = inFirstScreen;
                cardTag.activity = activity;
                cardTag.posid = posid;
                view.setTag(cardTag);
            }
        }
    }
}
