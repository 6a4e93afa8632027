/*
 * Auto-enhance tool: edit first scans the picture row by row for each colour's lowest and highest
 * value. It then builds a colour matrix that maps that range onto 0 to 255 and applies it with
 * withColors.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import app.editor.R;

/** Stretches each colour of the picture over the whole range, from its darkest to its brightest value. */
public class AutoEnhanceFragment extends ToolFragment {

    @Override
    int getTitle() {
        return R.string.rt_photo_editor_autoenhance;
    }

    @Override
    Bitmap edit(Bitmap picture) {
        // The minimums start at 255 and the maximums at 0, so the first pixel replaces both.
        int[] min = {255, 255, 255};
        int[] max = {0, 0, 0};
        // One row is read at a time, so the buffer is only one width long.
        int[] row = new int[picture.getWidth()];
        for (int y = 0; y < picture.getHeight(); y++) {
            picture.getPixels(row, 0, row.length, 0, y, row.length, 1);
            for (int pixel : row) {
                for (int c = 0; c < 3; c++) {
                    // As c goes from 0 to 2, the shift is 16, 8, then 0 bits, which picks red,
                    // green, then blue from the ARGB int.
                    int value = (pixel >> (16 - 8 * c)) & 0xff;
                    min[c] = Math.min(min[c], value);
                    max[c] = Math.max(max[c], value);
                }
            }
        }
        // This is a row-major 4×5 matrix: for colour c the scale sits on the diagonal at c*6 and
        // the offset in the last column at c*5+4, and index 18 keeps alpha unchanged.
        float[] levels = new float[20];
        levels[18] = 1;
        for (int c = 0; c < 3; c++) {
            // A colour with a single value is left as it is.
            float scale = max[c] > min[c] ? 255f / (max[c] - min[c]) : 1;
            levels[c * 6] = scale;
            // For example, red from 50 to 200 gives a scale of 255/150 = 1.7 and an offset of -85,
            // so 50 maps to 0 and 200 to 255.
            levels[c * 5 + 4] = max[c] > min[c] ? -min[c] * scale : 0;
        }
        return withColors(picture, new ColorMatrix(levels));
    }
}
