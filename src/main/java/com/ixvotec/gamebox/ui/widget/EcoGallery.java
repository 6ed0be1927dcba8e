/*
 * Lets callers register a selection listener typed to EcoGalleryAdapterView by wrapping it in the
 * platform's AdapterView listener.
 */
package com.ixvotec.gamebox.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * The banner galleries' base: Android's Gallery, with selection listeners of the
 * EcoGalleryAdapterView form.
 */
public class EcoGallery extends Gallery implements EcoGalleryAdapterView<SpinnerAdapter> {

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemSelectedListener(final EcoGalleryAdapterView.OnItemSelectedListener listener) {
        // A null listener clears the platform listener. Otherwise every callback is forwarded with
        // this gallery as parent in place of the platform's AdapterView argument, so listeners
        // always get the EcoGalleryAdapterView type.
        setOnItemSelectedListener(listener == null ? null : new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemSelected(EcoGallery.this, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(EcoGallery.this);
            }
        });
    }
}
