/*
 * Small static helpers that convert dp to pixels, prepare and release drawables, and box id
 * arrays.
 */
package com.gallavio.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

/** Sizes and icons on this display. */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dipToPixels(int dip, Context context) {
        // Scales by the display density and truncates: 15 dp at density 1.5 is 22.5, returned as
        // 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /** Menu icons are changed on their own copy, not on the shared drawable. */
    public static void prepareMenuIcon(Drawable icon) {
        if (icon != null) {
            // mutate() gives this drawable its own state, so tinting it doesn't change other
            // drawables loaded from the same resource.
            icon.mutate();
        }
    }

    public static List<Long> toIdList(long[] ids) {
        List<Long> list = new ArrayList<>();
        for (long id : ids) {
            // Each id is boxed into a Long; an empty array gives an empty list.
            list.add(id);
        }
        return list;
    }

    public static void releaseDrawable(Drawable icon) {
        if (icon != null) {
            // Clearing the callback detaches the drawable from its view, so it no longer refers to
            // that view.
            icon.setCallback(null);
        }
    }
}
