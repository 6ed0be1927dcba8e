/*
 * Adds nothing to ViewAnimator. Its two constructors let it be created in code and inflated from
 * layout XML.
 */
package com.ixvotec.gamebox.ui.game;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewAnimator;

/**
 * Shows one of its children at a time, as the SDK's loading, result and network pages do.
 */
public class CmViewAnimator extends ViewAnimator {

    public CmViewAnimator(Context context) {
        super(context);
    }

    public CmViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
