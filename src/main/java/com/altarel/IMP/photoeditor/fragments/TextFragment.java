/*
 * Text tool: onCreate makes a DownloadedFontsManager, which onDestroy releases. addControls adds a
 * text field and a spinner listing the manager's font names in list order, and edit draws the
 * typed text in white, one fifth of the picture's height tall. The spinner position is later used
 * as an index into getFonts() again, so the list order must stay the same between the two calls.
 */
package com.altarel.IMP.photoeditor.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.content.res.ResourcesCompat;

import com.altarel.IMP.ui.text.DownloadedFont;
import com.altarel.IMP.ui.text.DownloadedFontsManager;

import java.util.ArrayList;
import java.util.List;

import app.editor.R;

/**
 * Writes the user's text across the middle of the picture in the chosen font. A font the provider
 * did not give is the app's own copy of it.
 */
public class TextFragment extends ToolFragment {

    private DownloadedFontsManager fonts;
    private EditText text;
    private Spinner fontList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // There is one manager per fragment instance, built from the application context and freed
        // in onDestroy.
        fonts = new DownloadedFontsManager(requireContext().getApplicationContext());
    }

    @Override
    public void onDestroy() {
        // The manager is released before super, mirroring its creation after super in onCreate.
        fonts.release();
        super.onDestroy();
    }

    @Override
    int getTitle() {
        return R.string.editor_text_tools;
    }

    @Override
    void addControls(ViewGroup controls) {
        text = new EditText(requireContext());
        text.setHint(R.string.editor_text_hint);
        controls.addView(text);
        List<String> names = new ArrayList<>();
        for (DownloadedFont font : fonts.getFonts()) {
            names.add(font.getName());
        }
        fontList = new Spinner(requireContext());
        fontList.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, names));
        controls.addView(fontList);
    }

    @Override
    Bitmap edit(Bitmap picture) {
        // The spinner position indexes the same list addControls read. With no fonts, the position
        // is invalid and get throws.
        DownloadedFont font = fonts.getFonts().get(fontList.getSelectedItemPosition());
        // A typeface already obtained from the provider is used first; otherwise the bundled font
        // resource fontId is loaded.
        Typeface typeface = font.getTypeface() != null
                ? font.getTypeface() : ResourcesCompat.getFont(requireContext(), font.getFontId());
        Bitmap result = copyOf(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTypeface(typeface);
        // For example, a 1000-pixel-high picture gets 200-pixel text.
        paint.setTextSize(result.getHeight() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // y is the baseline. Placing it at (height + size/2)/2 puts it a quarter of the text size
        // below the middle: a height of 1000 and a size of 200 give a baseline at 550.
        new Canvas(result).drawText(text.getText().toString(), result.getWidth() / 2f,
                (result.getHeight() + paint.getTextSize() / 2) / 2, paint);
        return result;
    }
}
