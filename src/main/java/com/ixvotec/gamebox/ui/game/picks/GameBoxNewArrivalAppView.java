/*
 * A vertical layout: a 150 dp picture over a centred title. bind fills both and re-arms the
 * animation. playAnim pulses the title at most once until the next bind. resetView stops a pulse
 * that is still running, for example before the view is reused.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvotec.gamebox.base.netimageloader.AppIconImageView;
import com.ixvotec.gamebox.base.util.system.DisplayUtils;
import com.ixvotec.gamebox.ui.game.data.AdData;

/**
 * One page of the new-arrival banner: the game's picture over its title. playAnim draws the
 * eye to the title, once per bound game.
 */
public class GameBoxNewArrivalAppView extends LinearLayout {
    private final AppIconImageView image;
    private final TextView title;
    private boolean played;

    public GameBoxNewArrivalAppView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        image = new AppIconImageView(context);
        image.setDefaultImageType(1);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 150)));
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xff333333);
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(AdData data, String label, boolean download) {
        // Clearing the flag here is what lets a recycled page animate again for its new game.
        played = false;
        title.setText(label);
        image.loadImage(data.getImageUrl(), download);
    }

    /**
     * Only the scale is restored; played stays as it is, so a reset page does not pulse again
     * until the next bind.
     */
    public void resetView() {
        title.animate().cancel();
        title.setScaleX(1f);
        title.setScaleY(1f);
    }

    public void playAnim() {
        if (played) {
            return;
        }
        played = true;
        // The title grows to 115% over 300 ms, and the end action shrinks it back over another 300
        // ms, so one pulse takes 600 ms.
        title.animate().scaleX(1.15f).scaleY(1.15f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                title.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
            }
        }).start();
    }
}
