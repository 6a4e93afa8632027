/*
 * Checks DownloadedFontCatalog lookups by id and index, single font loads both synchronous and on
 * a background thread, and DownloadedFontsManager requesting all 31 fonts and then ending its
 * thread on release.
 */
package com.altarel.IMP.ui.text

import androidx.core.content.res.ResourcesCompat
import app.editor.AppTest
import androidx.core.provider.FontsContractCompat.FontRequestCallback
import com.altarel.IMP.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** The downloadable fonts, on a machine with no font provider: every request fails and the app's own copies stand in. */
class DownloadedFontsTest : AppTest() {

    @Test
    fun catalogFindsFontsByIdAndIndexWithRobotoForUnknownOnes() {
        val fonts = DownloadedFontCatalog.createFontList()
        assertEquals(31, fonts.size)
        assertEquals(R.font.roboto, DownloadedFontCatalog.getDefaultFontId())
        assertEquals(R.font.roboto_bold, DownloadedFontCatalog.getFontIdAt(1))
        assertEquals("name=Roboto&weight=700&italic=1", fonts[3].query)
        // The 31 fonts take indices 0 to 30, so 31 is past the end and yields 0 rather than a font
        // id.
        assertEquals(0, DownloadedFontCatalog.getFontIdAt(31))
        assertEquals(30, DownloadedFontCatalog.indexOfFontId(R.font.vollkorn))
        // An unknown id maps to index 0, and findFontById falls back to Roboto.
        assertEquals(0, DownloadedFontCatalog.indexOfFontId(12345))
        assertEquals("Roboto", DownloadedFontCatalog.findFontById(fonts, 12345).name)
    }

    @Test
    fun loadingAFontWithoutAProviderGivesTheReasonAndEndsItsThread() {
        // The synchronous load gives null when the request fails.
        assertNull(DownloadedFontCatalog.loadFont(context, R.font.oswald))

        var loaded: DownloadedFont? = null
        DownloadedFontCatalog.loadFontAsync(context, R.font.oswald) { loaded = it }
        await { loaded != null }
        assertEquals("Oswald", loaded!!.name)
        assertNull(loaded!!.typeface)
        assertEquals(FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND, loaded!!.failureReason)
        // The async worker thread must end once its callback has run.
        await { Thread.getAllStackTraces().keys.none { it.name == "download-font-async" } }
    }

    @Test
    fun managerAsksForEveryFontAndListsThem() {
        val manager = DownloadedFontsManager(context)
        assertEquals(31, manager.fonts.size)
        assertEquals("Roboto", manager.defaultFont.name)
        // Unknown ids give back the very default object, not an equal copy.
        assertSame(manager.defaultFont, manager.getFontById(12345))
        assertEquals("Vollkorn", manager.getFontById(R.font.vollkorn).name)
        // Results arrive asynchronously, so every font's failure reason is polled.
        await { manager.fonts.all { it.failureReason == FontRequestCallback.FAIL_REASON_PROVIDER_NOT_FOUND } }
        // What the text tool draws with instead: the app's own copy of the font.
        assertNotNull(ResourcesCompat.getFont(context, manager.getFontById(R.font.vollkorn).fontId))
        manager.release()
        // release must also end the manager's download-fonts thread.
        await { Thread.getAllStackTraces().keys.none { it.name == "download-fonts" } }
    }
}
