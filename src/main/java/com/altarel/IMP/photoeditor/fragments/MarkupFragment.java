/*
 * Markup tool: while the tool is open, touches on the preview are mapped into picture pixels and
 * gathered into one Path, and applying draws that path onto a copy of the picture. The path lives
 * as long as the fragment, so every stroke made since the fragment was created is drawn.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.ViewGroup;

import app.editor.R;

/** Draws in red on the picture where the user's finger goes over it. */
public class MarkupFragment extends ToolFragment {

    /** The strokes, in the picture's pixels. */
    private final Path strokes = new Path();

    @Override
    int getTitle() {
        return R.string.rt_photo_editor_Markup;
    }

    @Override
    void addControls(ViewGroup controls) {
        // This listener replaces any other on the preview and consumes every event.
        preview.setOnTouchListener((view, event) -> {
            Matrix toPicture = new Matrix();
            // The image matrix maps picture pixels to view pixels, so its inverse takes a touch
            // back into the picture, whatever the view's scaling.
            preview.getImageMatrix().invert(toPicture);
            float[] point = {event.getX(), event.getY()};
            toPicture.mapPoints(point);
            // A down starts a new stroke; every other action, including moves and the final up,
            // extends the current one.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                strokes.moveTo(point[0], point[1]);
            } else {
                strokes.lineTo(point[0], point[1]);
            }
            return true;
        });
    }

    @Override
    Bitmap edit(Bitmap picture) {
        Bitmap result = copyOf(picture);
        Paint pen = new Paint(Paint.ANTI_ALIAS_FLAG);
        pen.setColor(Color.RED);
        pen.setStyle(Paint.Style.STROKE);
        // For example, a 1000-pixel-wide picture gets a 20-pixel pen; below 100 pixels wide, the
        // width stays at 2.
        pen.setStrokeWidth(Math.max(2, result.getWidth() / 50f));
        new Canvas(result).drawPath(strokes, pen);
        return result;
    }
}
