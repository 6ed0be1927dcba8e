/*
 * Declares the selection callbacks that EcoGallery forwards. The parent they receive is always the
 * gallery itself.
 */
package com.ixvotec.gamebox.ui.widget;

import android.view.View;

/**
 * The adapter-view side of EcoGallery, as its selection listeners see it.
 */
public interface EcoGalleryAdapterView<T> {

    interface OnItemSelectedListener {
        void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(EcoGalleryAdapterView<?> parent);
    }
}
