/*
 * Vignette tool: edit paints a radial gradient over a copy of the picture, centred on it, with a
 * radius that reaches the corners.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import app.editor.R;

/** Darkens the picture towards its corners. */
public class VignetteFragment extends ToolFragment {

    @Override
    int getTitle() {
        return R.string.rt_photo_editor_vignette;
    }

    @Override
    Bitmap edit(Bitmap picture) {
        Bitmap result = copyOf(picture);
        float cx = result.getWidth() / 2f;
        float cy = result.getHeight() / 2f;
        Paint shade = new Paint();
        // The radius hypot(cx, cy) is the distance from centre to corner; the inner half stays
        // clear and the shade deepens towards partly opaque black at the corners. For example,
        // 800×600 gives a radius of 500, so darkening starts 250 pixels from the centre.
        shade.setShader(new RadialGradient(cx, cy, (float) Math.hypot(cx, cy),
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT, 0xC0000000}, new float[]{0f, 0.5f, 1f},
                Shader.TileMode.CLAMP));
        new Canvas(result).drawPaint(shade);
        return result;
    }
}
