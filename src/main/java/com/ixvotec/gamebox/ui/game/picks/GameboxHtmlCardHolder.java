/*
 * Binds one card-style ad to an existing view and makes it clickable. The constructor finds the
 * title, badge and image views and registers itself as click listener on both the card root and
 * the image. bind stores the ad and fills the views. A click on either registered view then
 * launches the game and reports the click with the last bound item.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvotec.activesdk.R;
import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.ui.game.GameReporter;
import com.ixvotec.gamebox.ui.game.data.AdData;
import com.ixvotec.gamebox.ui.game.utils.GameLaunchUtils;

/**
 * html5卡片式样布局
 */
public class GameboxHtmlCardHolder implements View.OnClickListener {
    private Context context;
    private AppIconImageView icon;
    private TextView title;
    private AdData item;
    private ImageView cornerIcon;
    private String sourceTag;
    private boolean hasScrolled = false;

    public GameboxHtmlCardHolder(View v, Context context) {
        this.context = context;
        title = (TextView) v.findViewById(R.id.title);
        cornerIcon = (ImageView) v.findViewById(R.id.boost_corner_icon);
        icon = (AppIconImageView) v.findViewById(R.id.image);
        // Both the card and the image route here, so a tap on either one has the same effect.
        // onClick checks for these two ids.
        v.findViewById(R.id.gamebox_html_card).setOnClickListener(this);
        v.findViewById(R.id.image).setOnClickListener(this);
    }

    /**
     * Null data keeps the previous item, but hasScrolled and sourceTag are still updated.
     */
    public void bind(AdData data, boolean download, boolean hasScrolled, String sourceTag) {
        this.hasScrolled = hasScrolled;
        this.sourceTag = sourceTag;
        if (data != null) {
            item = data;
            title.setText(data.getTitle());
            icon.setDefaultImageType(1);
            // The download flag goes to loadImage unchanged, and the placeholder type is set
            // before the load starts.
            icon.loadImage(item.getImageUrl(), download);

            String icontag = data.getIconTag();
            // A badge appears only for icon tags with the "gamebox_egret:" prefix. An empty or
            // null tag hides it.
            if (!TextUtils.isEmpty(icontag) && icontag.startsWith("gamebox_egret:")) {
                cornerIcon.setVisibility(View.VISIBLE);
            } else {
                cornerIcon.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks before the first bind with non-null data do nothing.
        if (item == null) {
            return;
        }

        if (v.getId() == R.id.gamebox_html_card || v.getId() == R.id.image) {
            reportClick();
        }
    }

    private void reportClick() {
        // The game launches first, and the click is reported afterwards with the current sourceTag
        // and hasScrolled values from the latest bind.
        GameLaunchUtils.jumpToGame(context, sourceTag, item, "g", false);
        // Unlike the gallery, the position reported here is only the sub-position. The type is 5
        // once the list has been scrolled and 4 before.
        GameReporter.report(hasScrolled ? 5 : 4, item, String.valueOf(item.getSubPosition()), 18, 0, 0, sourceTag);
    }
}
