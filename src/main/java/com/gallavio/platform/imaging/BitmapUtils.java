/*
 * Decodes image files at reduced size by passing a sample size to BitmapFactory.
 */
package com.gallavio.platform.imaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Pictures from files. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The picture of the file, its sides divided by the scale; null when the file is no picture. */
    public static Bitmap decodeBitmap(String path, float scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The scale is rounded and kept at least 1: 0.4 decodes at full size, and 4.3 gives 4, a
        // quarter of each side; the decoder rounds other values down to a power of two.
        options.inSampleSize = Math.max(1, Math.round(scale));
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
