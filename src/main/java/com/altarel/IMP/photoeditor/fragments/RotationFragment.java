/*
 * Rotation tool: edit makes a new bitmap through a 90-degree rotation matrix, so width and height
 * swap, and a 400×300 picture becomes 300×400.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.editor.R;

/** Turns the picture a quarter turn clockwise. */
public class RotationFragment extends ToolFragment {

    @Override
    int getTitle() {
        return R.string.editor_rotation_title;
    }

    @Override
    Bitmap edit(Bitmap picture) {
        Matrix quarterTurn = new Matrix();
        quarterTurn.postRotate(90);
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), quarterTurn, true);
    }
}
