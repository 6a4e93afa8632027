/*
 * Builds colour filters and tinted drawables that draw graphics in one colour. Two static helpers
 * tint with any colour passed in. One process-wide instance, created lazily, keeps the application
 * context and caches a filter for the accent colour resource.
 */
package com.gallavio.android;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import pk.com.onecloud.cloud.R;

public class AccentTintFilters {

    private static AccentTintFilters instance;
    private static final ColorMatrix desaturateMatrix = new ColorMatrix();

    private Context context;
    private ColorFilter colorFilter;

    static {
        desaturateMatrix.setSaturation(0);
    }

    private AccentTintFilters() { }

    // Synchronized: the start-up thread that tints the overscroll drawables may ask at the same time.
    public static synchronized AccentTintFilters getInstance(Context context) {
        if (instance == null) {
            instance = new AccentTintFilters();
            // Keeps the application context, not the caller's, so the static instance does not
            // hold an activity passed in.
            instance.setContext(context.getApplicationContext());
        }
        return instance;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * With an opaque colour, SRC_ATOP replaces each pixel's colour but keeps the drawable's own
     * alpha.
     */
    public static ColorFilter createTintFilter(int color) {
        return new PorterDuffColorFilter(color,
                PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * The tint is set on the wrapper that DrawableCompat.wrap returns, so callers must use the
     * result rather than the drawable they passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapdrawable = DrawableCompat
            .wrap(drawable);


        DrawableCompat.setTint(wrapdrawable, color);
        DrawableCompat.setTintMode(wrapdrawable,
            PorterDuff.Mode.SRC_IN);

        return wrapdrawable;
    }

    public ColorFilter getAccentFilter() {
        // The colour is read from the application resources on the first call only, and every
        // later call reuses the same filter.
        if (colorFilter == null) {
            int color = ResourcesCompat
                .getColor(
                    context.getResources(),
                    R.color.accent,
                    null);
            colorFilter =
                new PorterDuffColorFilter(color,
                    PorterDuff.Mode.SRC_IN);
        }
        return colorFilter;
    }
}
