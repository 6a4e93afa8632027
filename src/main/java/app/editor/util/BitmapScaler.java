/*
 * Scales a bitmap by drawing it, with filtering, into a new ARGB_8888 bitmap of the scaled size,
 * whatever the source's config.
 */
package app.editor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapScaler {

    /**
     * A new bitmap of the source scaled by the factor, never the source itself, so the caller
     * may recycle it.
     */
    public static Bitmap scale(Bitmap source, float factor) {
        // Each side rounds to the nearest pixel and never goes below 1, which createBitmap would
        // reject. For example, a 3-pixel side at factor 0.1 gives 0.3, which rounds to 0 and
        // becomes 1.
        int width = Math.max(1, Math.round(source.getWidth() * factor));
        int height = Math.max(1, Math.round(source.getHeight() * factor));
        Bitmap scaled = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A null source rect draws the whole source, stretched into the destination rect.
        new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return scaled;
    }
}
