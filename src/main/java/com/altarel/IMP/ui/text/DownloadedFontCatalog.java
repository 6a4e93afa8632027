package com.altarel.IMP.ui.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;

import com.altarel.IMP.R;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Provides an algorithm for font download and creates a list of downloadable fonts.
 */
public class DownloadedFontCatalog {

    /**
     * Callback used to deliver fetched font asynchronously.
     */
    public interface FontLoadCallback {
        /**
         * Called when the specific font is fetched.
         * @param font preloaded font
         */
        void onFontLoaded(DownloadedFont font);
    }

    /**
     * Creates a new downloaded font and asynchronously requests it from the font provider.
     * @param context application context
     * @param fontId id of a font to fetch
     * @param callback reference to a callback that gets a fetched font
     */
    public static void loadFontAsync(Context context,
                                     int fontId,
                                     FontLoadCallback callback) {
        // Create a new font list
        final ArrayList<DownloadedFont> fonts = createFontList();

        // Find the font
        final DownloadedFont font = DownloadedFontCatalog.findFontById(fonts, fontId);

        // Start downloading in a new thread
        final HandlerThread loaderThread = new HandlerThread("download-font-async");
        loaderThread.start();
        Handler loaderHandler = new Handler(loaderThread.getLooper());

        // Both outcomes report the same font object to callback. On failure it carries the failure
        // reason set here instead of a typeface.
        FontsContractCompat.FontRequestCallback loaderCallback = new FontsContractCompat.FontRequestCallback() {
            @Override
            public void onTypefaceRequestFailed(int reason) {
                loaderThread.quitSafely();
                font.setFailureReason(reason);
                callback.onFontLoaded(font);
            }

            @Override
            public void onTypefaceRetrieved(Typeface typeface) {
                loaderThread.quitSafely();
                font.setTypeface(typeface);
                callback.onFontLoaded(font);
            }
        };

        FontsContractCompat.requestFont(context,
                DownloadedFontCatalog.buildRequest(font),
                loaderCallback,
                loaderHandler);
    }

    /**
     * Creates a new downloaded font and loads it synchronously.
     * @param context application context
     * @param fontId id of a font to fetch
     * @return font if it was loaded successfully, null in case of failure
     */
    public static DownloadedFont loadFont(Context context, int fontId) {
        // Create a new font list
        final ArrayList<DownloadedFont> fonts = createFontList();

        // Find the font
        final DownloadedFont font = DownloadedFontCatalog.findFontById(fonts, fontId);
        // A fresh list is built per call, so an unknown fontId loads the default font. The
        // returned object is never one held by a DownloadedFontsManager.
        try {
            FontsContractCompat.FontFamilyResult result =
                    FontsContractCompat.fetchFonts(context, null, buildRequest(font));

            FontsContractCompat.FontInfo[] fontInfos = result.getFonts();
            // Only a non-null, non-empty getFonts() result counts as success. Otherwise, and on
            // NameNotFoundException, this returns null rather than the default font.
            if (fontInfos != null && fontInfos.length > 0) {
                Typeface typeface =
                        FontsContractCompat.buildTypeface(context, null, result.getFonts());

                font.setTypeface(typeface);
                return font;
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Creates a new download request for a given font.
     */
    static FontRequest buildRequest(DownloadedFont font) {
        // Every font uses the same provider strings and certificate array; only the query differs
        // per font.
        return new FontRequest(
                "com.google.android.gms.fonts",
                "com.google.android.gms",
                font.getQuery(),
                R.array.com_google_android_gms_fonts_certs);
    }

    /**
     * Returns a default font id to be used by user interface.
     */
    public static int getDefaultFontId() {
        // Must be the id of an entry in createFontList, or findDefaultFont falls back to the first
        // entry.
        return R.font.roboto;
    }

    /**
     * Returns the id of the font at the given position of the font list.
     * If the position is out of range, returns zero.
     * @param index position in the font list
     */
    public static int getFontIdAt(int index) {
        // Builds a new list on each call. An out-of-range index gives 0, which is never a valid
        // Android resource id, so findFontById with it yields the default font.
        ArrayList<DownloadedFont> fonts = createFontList();
        if (index < 0 || index >= fonts.size()) {
            return 0;
        }

        return fonts.get(index).getFontId();
    }

    /**
     * Returns a specific font by id.
     * If there is no such font, returns default one.
     * @param fonts list of all the fonts (can't be null)
     * @param fontId font id
     */
    public static DownloadedFont findFontById(
            List<DownloadedFont> fonts,
            int fontId) {
        // The default is computed before searching, so a null list throws NullPointerException and
        // an empty one IllegalArgumentException, whatever fontId is.
        return DownloadedFontCatalog.findFontOrDefault(
                fonts,
                fontId,
                DownloadedFontCatalog.findDefaultFont(fonts));
    }

    /**
     * Returns a specific font by id.
     * If the font is not found, returns the given default font.
     * @param fonts list of all the fonts (can't be null)
     * @param fontId font id
     * @param defaultFont default font
     * @return specific font by id or default font if there is no font with this id
     */
    public static DownloadedFont findFontOrDefault(
            List<DownloadedFont> fonts,
            int fontId,
            DownloadedFont defaultFont) {
        // First match wins, so with duplicate ids the earlier entry is returned. defaultFont may
        // be null and is then returned as is.
        return fonts.stream()
                .filter(font -> matchesFontId(fontId, font))
                .findFirst()
                .orElse(defaultFont);
    }

    /**
     * Compares resource id and font id.
     */
    private static boolean matchesFontId(int fontId, DownloadedFont font) {
        return font.getFontId() == fontId;
    }

    /**
     * Returns default font from the provided list of fonts.
     * Falls back to the first font of the list if the default one is missing.
     * @param fonts list of all the fonts (can't be null or empty)
     * @return default font
     */
    public static DownloadedFont findDefaultFont(List<DownloadedFont> fonts) {
        if (Objects.requireNonNull(fonts).size() == 0) {
            throw new IllegalArgumentException("List of fonts is empty!");
        }

        // With the current list, roboto is both the default id and index 0. The fallback only
        // matters if that entry is moved or removed.
        return DownloadedFontCatalog.findFontOrDefault(fonts, DownloadedFontCatalog.getDefaultFontId(), fonts.get(0));
    }

    /**
     * Returns index of the font id.
     * If there is no such font, returns zero.
     * @param fontId font id
     */
    public static int indexOfFontId(int fontId) {
        // Index follows createFontList order. An unknown id returns 0, the same as the first font,
        // so a miss looks like a match at index 0.
        int index = 0;
        for (DownloadedFont font: createFontList()) {
            if (font.getFontId() == fontId)
                return index;

            ++index;
        }

        return 0;
    }

    /**
     * Creates a default font list.
     * Uses font resource ids and their names.
     */
    static ArrayList<DownloadedFont> createFontList() {
        // Order matters: getFontIdAt and indexOfFontId use list positions, and findDefaultFont
        // falls back to index 0. Each call creates new DownloadedFont objects.
        ArrayList<DownloadedFont> result = new ArrayList<>();

        result.add(new DownloadedFont("name=Roboto", R.font.roboto, "Roboto"));
        result.add(new DownloadedFont("name=Roboto&weight=700", R.font.roboto_bold, "Roboto Bold"));
        result.add(new DownloadedFont("name=Roboto&italic=1", R.font.roboto_italic, "Roboto Italic"));
        result.add(new DownloadedFont("name=Roboto&weight=700&italic=1", R.font.roboto_bold_italic, "Roboto Bold Italic"));

        result.add(new DownloadedFont("name=Montserrat&weight=400", R.font.montserrat, "Montserrat"));
        result.add(new DownloadedFont("name=Montserrat&weight=700", R.font.montserrat_bold, "Montserrat Bold"));

        result.add(new DownloadedFont("name=Open Sans", R.font.open_sans, "Open Sans"));
        result.add(new DownloadedFont("name=Open Sans&weight=700", R.font.open_sans_bold, "Open Sans Bold"));

        result.add(new DownloadedFont("name=Alegreya", R.font.alegreya, "Alegreya"));
        result.add(new DownloadedFont("name=Arima Madurai", R.font.arima_madurai, "Arima Madurai"));
        result.add(new DownloadedFont("name=Atma", R.font.atma, "Atma"));
        result.add(new DownloadedFont("name=Bangers", R.font.bangers, "Bangers"));
        result.add(new DownloadedFont("name=Black Ops One", R.font.black_ops_one, "Black Ops One"));
        result.add(new DownloadedFont("name=Changa", R.font.changa, "Changa"));
        result.add(new DownloadedFont("name=Eater", R.font.eater, "Eater"));
        result.add(new DownloadedFont("name=Hanalei", R.font.hanalei, "Hanalei"));
        result.add(new DownloadedFont("name=Inknut Antiqua", R.font.inknut_antiqua, "Inknut Antiqua"));
        result.add(new DownloadedFont("name=Italianno", R.font.italianno, "Italianno"));
        result.add(new DownloadedFont("name=MedievalSharp", R.font.medievalsharp, "MedievalSharp"));
        result.add(new DownloadedFont("name=Merriweather", R.font.merriweather, "Merriweather"));
        result.add(new DownloadedFont("name=Mitr", R.font.mitr, "Mitr"));
        result.add(new DownloadedFont("name=Montserrat Alternates", R.font.montserrat_alternates, "Montserrat Alternates"));
        result.add(new DownloadedFont("name=Oswald", R.font.oswald, "Oswald"));
        result.add(new DownloadedFont("name=Pridi", R.font.pridi, "Pridi"));
        result.add(new DownloadedFont("name=Princess Sofia", R.font.princess_sofia, "Princess Sofia"));
        result.add(new DownloadedFont("name=Raleway", R.font.raleway, "Raleway"));
        result.add(new DownloadedFont("name=Ribeye", R.font.ribeye, "Ribeye"));
        result.add(new DownloadedFont("name=Ribeye Marrow", R.font.ribeye_marrow, "Ribeye Marrow"));
        result.add(new DownloadedFont("name=Roboto Mono", R.font.roboto_mono, "Roboto Mono"));
        result.add(new DownloadedFont("name=Sacramento", R.font.sacramento, "Sacramento"));
        result.add(new DownloadedFont("name=Vollkorn", R.font.vollkorn, "Vollkorn"));

        return result;
    }
}
