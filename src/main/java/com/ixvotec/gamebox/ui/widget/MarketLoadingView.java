/*
 * Stacks a progress spinner above a centred text in a vertical LinearLayout. The text starts
 * empty, and callers set it and choose whether it shows.
 */
package com.ixvotec.gamebox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning ring with a line of text under it, shown while something loads.
 */
public class MarketLoadingView extends LinearLayout {
    private final TextView loadingText;

    public MarketLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setGravity(Gravity.CENTER);
        addView(loadingText);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    public void setLoadingTextVisible(boolean visible) {
        // GONE rather than INVISIBLE, so with the text hidden the spinner is centred alone, with
        // no empty line under it.
        loadingText.setVisibility(visible ? VISIBLE : GONE);
    }
}
