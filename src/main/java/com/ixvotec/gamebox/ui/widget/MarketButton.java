/*
 * Builds its two children in code, icon first and then text. They sit side by side and centred,
 * because a LinearLayout is horizontal by default.
 */
package com.ixvotec.gamebox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The open / update / download button of an app in the market lists: an icon and a label.
 */
public class MarketButton extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;

    public MarketButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView);
        addView(textView);
    }

    public void setIconAndText(int iconRes, String text) {
        iconView.setImageResource(iconRes);
        textView.setText(text);
        // Makes the label visible again in case it was hidden through getTextView, which exposes
        // the label for callers to restyle.
        textView.setVisibility(VISIBLE);
    }

    public TextView getTextView() {
        return textView;
    }
}
