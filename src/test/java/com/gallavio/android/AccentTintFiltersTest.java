/*
 * Draws white through the app's accent filter, and through a drawable tinted with
 * AccentTintFilters.tintDrawable, into small bitmaps, then checks the resulting pixel color.
 */
package com.gallavio.android;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sapi.standin.SapiStandIn;

import pk.com.onecloud.cloud.R;

@RunWith(RobolectricTestRunner.class)
public class AccentTintFiltersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SapiStandIn.start();
    }

    /**
     * The application context supplies both the accent color resource and the AccentTintFilters
     * instance.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accentFilterPaintsInTheThemeAccent() {
        int accent = context.getColor(R.color.accent);
        PorterDuffColorFilter filter =
                (PorterDuffColorFilter) AccentTintFilters.getInstance(context).getAccentFilter();
        // White through the filter must come out as exactly the theme's accent color, alpha
        // included.
        assertEquals(accent, draw(new Paint(), filter));
    }

    @Test
    public void tintDrawableTintsTheReturnedWrapper() {
        // Only the returned drawable is drawn and checked.
        Drawable tinted = AccentTintFilters.tintDrawable(new ColorDrawable(Color.WHITE), Color.BLUE);
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        tinted.setBounds(0, 0, 4, 4);
        tinted.draw(new Canvas(bmp));
        assertEquals(Color.BLUE, bmp.getPixel(1, 1));
    }

    /**
     * Fills a 4×4 bitmap with white through the filter and samples an inner pixel, which the fill
     * fully covers.
     */
    private static int draw(Paint paint, PorterDuffColorFilter filter) {
        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        paint.setColor(Color.WHITE);
        paint.setColorFilter(filter);
        new Canvas(bmp).drawRect(0, 0, 4, 4, paint);
        return bmp.getPixel(1, 1);
    }
}
