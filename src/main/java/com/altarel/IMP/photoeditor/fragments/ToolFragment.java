/*
 * Base of the editor's tools. onCreateView inflates the shared layout, fills the title from
 * getTitle and the preview from the host's bitmap, lets the subclass add controls, and wires apply
 * to run edit on the host's current bitmap and pass the result to host.onEditResult. Subclasses
 * supply getTitle and edit and may override addControls. copyOf and withColors give them new
 * bitmaps, leaving the input unchanged.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.editor.R;
import app.editor.core.EditorFragment;

/**
 * A tool of the photo editor: its title, the picture, the tool's own controls, and apply and
 * cancel. Apply hands the host a new bitmap with the tool's edit; cancel goes back to the editor.
 */
abstract class ToolFragment extends EditorFragment {

    /**
     * Set in onCreateView before addControls runs, so subclasses such as MarkupFragment can use it
     * there.
     */
    ImageView preview;

    /**
     * Returns a string resource id that is shown as the tool's title.
     */
    abstract int getTitle();

    /** A new bitmap: the picture with this tool's edit. */
    abstract Bitmap edit(Bitmap picture);

    /** Adds the tool's own controls under the picture; most tools have none. */
    void addControls(ViewGroup controls) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.editor_tool_view, container, false);
        // Clickable, so touches on the tool are consumed rather than reaching views beneath it.
        view.setClickable(true);
        ((TextView) view.findViewById(R.id.tool_title)).setText(getTitle());
        preview = view.findViewById(R.id.tool_preview);
        preview.setImageBitmap(host.getBitmap());
        addControls(view.findViewById(R.id.tool_controls));
        // edit runs on the UI thread when apply is clicked, on the host's bitmap as it is at that
        // moment.
        view.findViewById(R.id.tool_apply).setOnClickListener(v -> host.onEditResult(edit(host.getBitmap()), null));
        // Cancel acts like the back button and hands nothing to the host.
        view.findViewById(R.id.tool_cancel).setOnClickListener(v -> requireActivity().onBackPressed());
        return view;
    }

    /** A mutable copy of the picture to draw on. */
    static Bitmap copyOf(Bitmap picture) {
        // The copy is ARGB_8888 and mutable, so a Canvas can draw on it whatever the source's
        // config.
        return picture.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A new bitmap of the picture with its colours passed through the matrix. */
    static Bitmap withColors(Bitmap picture, ColorMatrix colors) {
        // The result is a fresh bitmap of the same size; drawing through a paint whose colour
        // filter holds the matrix applies it to every pixel.
        Bitmap result = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colors));
        new Canvas(result).drawBitmap(picture, 0, 0, paint);
        return result;
    }
}
