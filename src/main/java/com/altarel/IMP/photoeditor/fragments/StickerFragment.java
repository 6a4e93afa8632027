/*
 * Stickers tool: edit draws the sticker drawable onto a copy of the picture, in a square centred
 * on it.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.editor.R;

/** Puts a sticker in the middle of the picture, a quarter of its width wide. */
public class StickerFragment extends ToolFragment {

    @Override
    int getTitle() {
        return R.string.collage_editor_stickers_title;
    }

    @Override
    Bitmap edit(Bitmap picture) {
        Bitmap result = copyOf(picture);
        // half is half the square's side and never less than 1. For example, an 800-wide picture
        // gives half = 100, a 200-pixel square. The size follows the width only, so on a short,
        // wide picture the canvas clips whatever falls outside.
        int half = Math.max(1, result.getWidth() / 8);
        int cx = result.getWidth() / 2;
        int cy = result.getHeight() / 2;
        Drawable sticker = ContextCompat.getDrawable(requireContext(), R.drawable.sticker);
        sticker.setBounds(cx - half, cy - half, cx + half, cy + half);
        sticker.draw(new Canvas(result));
        return result;
    }
}
