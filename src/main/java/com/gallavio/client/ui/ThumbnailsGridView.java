/*
 * GridView whose column count follows the chosen layout type.
 */
package com.gallavio.client.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A grid of thumbnails, laid out in one of its layout types. */
public class ThumbnailsGridView extends GridView {

    public enum LayoutType {
        List, Mosaic
    }

    public ThumbnailsGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Mosaic sets two columns and List sets one, so switching from Mosaic to List halves the
     * columns per row.
     */
    public void setLayoutType(LayoutType type) {
        setNumColumns(type == LayoutType.Mosaic ? 2 : 1);
    }
}
