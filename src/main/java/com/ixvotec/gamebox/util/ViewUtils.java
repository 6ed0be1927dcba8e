/*
 * Sets a view's visibility, does nothing for a null view, and skips the call when the view already
 * has that visibility.
 */
package com.ixvotec.gamebox.util;

import android.view.View;

public class ViewUtils {
    /**
     * A null view is ignored; the visibility is only written when it changes.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }
}
