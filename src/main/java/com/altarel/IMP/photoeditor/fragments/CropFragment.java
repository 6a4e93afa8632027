/*
 * Crop tool: edit returns the centred square whose side is the picture's shorter edge.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;

import app.editor.R;

/** Crops the picture to the square at its centre. */
public class CropFragment extends ToolFragment {

    @Override
    int getTitle() {
        return R.string.crop_editor_title;
    }

    @Override
    Bitmap edit(Bitmap picture) {
        int side = Math.min(picture.getWidth(), picture.getHeight());
        // For example, 400×300 gives a side of 300 with the left edge at (400-300)/2 = 50 and the
        // top at 0; an odd difference rounds the offset down.
        return Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
    }
}
