/*
 * A centred progress spinner built in code. It is shown and hidden by switching visibility between
 * VISIBLE and GONE, and GONE also gives up its layout space.
 */
package com.ixvotec.gamebox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Shown while the installed apps are first scanned for games.
 */
public class GameBoxGameLoadingView extends LinearLayout {

    public GameBoxGameLoadingView(Context context) {
        super(context);
        init(context);
    }

    public GameBoxGameLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setGravity(Gravity.CENTER);
        // Built in code with no layout resource, so both constructors must call init to get the
        // spinner.
        addView(new ProgressBar(context));
    }

    /**
     * Shows the spinner; onShown, when given, runs once it is visible.
     */
    public void show(Runnable onShown) {
        setVisibility(View.VISIBLE);
        if (onShown != null) {
            // Posted to the view's message queue rather than run inline, so it runs later on the
            // UI thread and never inside show itself.
            post(onShown);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
