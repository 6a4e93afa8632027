/*
 * Adjust tool: edit scales red, green and blue by 1.2 through a colour matrix, leaves alpha alone,
 * and returns a new bitmap from withColors.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;

import app.editor.R;

/** Brightens the picture by a fifth. */
public class AdjustFragment extends ToolFragment {

    @Override
    int getTitle() {
        return R.string.rt_photo_editor_adjust;
    }

    @Override
    Bitmap edit(Bitmap picture) {
        ColorMatrix brighter = new ColorMatrix();
        // For example, a channel value of 100 becomes 120; any value above 212 reaches 255 and
        // clips.
        brighter.setScale(1.2f, 1.2f, 1.2f, 1f);
        return withColors(picture, brighter);
    }
}
