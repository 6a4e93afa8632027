/*
 * Image view that layout XML can inflate, holding a zoomable flag set through setZoomable; it also
 * declares a listener interface for image size changes.
 */
package com.gallavio.android.activities.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** The previewer's picture; it can be told whether it zooms. */
public class GallavioSubsamplingScaleImageView extends AppCompatImageView {

    public interface OnImageEventListener {
        void onImageSizeChanged(int width, int height);
    }

    /**
     * False until setZoomable is called.
     */
    private boolean zoomable;

    public GallavioSubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
    }
}
