package com.altarel.IMP.ui.text;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;

/**
 * Downloads some predefined fonts and provides access to them.
 */
public class DownloadedFontsManager {

    /**
     * Thread and handler are passed with every request below. Both are null after release(), which
     * makes a second release() call do nothing.
     */
    private HandlerThread fontThread;
    private Handler fontHandler;

    /** List of all the fonts */
    private final ArrayList<DownloadedFont> fonts;

    /** A pointer to the default font */
    private final DownloadedFont defaultFont;

    /**
     * Creates a new instance of the fonts manager and starts downloading fonts.
     * @param context application context
     */
    public DownloadedFontsManager(Context context) {
        fonts = DownloadedFontCatalog.createFontList();
        // Must follow createFontList: findDefaultFont throws on an empty list and picks from this
        // same list, so defaultFont is always one of the entries in fonts.
        defaultFont = DownloadedFontCatalog.findDefaultFont(fonts);

        fontThread = new HandlerThread("download-fonts");
        fontThread.start();
        fontHandler = new Handler(fontThread.getLooper());

        // One request per catalog entry. Each callback writes only into its own DownloadedFont.
        for (DownloadedFont font: fonts) {
            FontsContractCompat.requestFont(context,
                    DownloadedFontCatalog.buildRequest(font),
                    createCallback(font),
                    fontHandler);
        }
    }

    private FontsContractCompat.FontRequestCallback createCallback(final DownloadedFont font) {
        return new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                font.setFailureReason(reason);
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                font.setTypeface(typeface);
            }
        };
    }

    /**
     * Returns the default font.
     */
    public DownloadedFont getDefaultFont() {
        return defaultFont;
    }

    /**
     * Returns the list of all the fonts. The ArrayList cannot be null.
     */
    public ArrayList<DownloadedFont> getFonts() {
        // Returns the field itself, so changes made by callers are seen by getFontById.
        return fonts;
    }

    /**
     * Returns a font with the specified resource id or default font, if there is no such font.
     * @param fontId resource id of the font
     * @return font with the specified resource id
     */
    public DownloadedFont getFontById(int fontId) {
        return DownloadedFontCatalog.findFontOrDefault(fonts, fontId, defaultFont);
    }

    /**
     * Stops font download thread and frees related resources.
     */
    public void release() {
        if (fontHandler != null) {
            fontHandler.removeCallbacksAndMessages(null);
            // Messages already queued for this handler were removed above; quitSafely then stops
            // the looper once nothing due remains.
            fontHandler.getLooper().quitSafely();

            fontHandler = null;
            fontThread = null;
        }
    }
}
