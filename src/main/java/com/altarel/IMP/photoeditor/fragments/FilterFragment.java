/*
 * Filters tool: edit sets a colour matrix's saturation to zero, which keeps each pixel's
 * brightness and alpha, and returns the grey copy from withColors.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import app.editor.R;

/** Turns the picture black and white. */
public class FilterFragment extends ToolFragment {

    @Override
    int getTitle() {
        return R.string.rt_photo_editor_filters;
    }

    @Override
    Bitmap edit(Bitmap picture) {
        ColorMatrix gray = new ColorMatrix();
        gray.setSaturation(0);
        return withColors(picture, gray);
    }
}
