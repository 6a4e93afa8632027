/*
 * The name is what TextFragment's spinner lists, and typeface stays null until the font is
 * obtained.
 */
package com.altarel.IMP.ui.text

import android.graphics.Typeface

/**
 * A font of the catalog: the query that asks the font provider for it, its font resource and
 * name, and, once asked, its typeface or the provider's failure reason.
 */
class DownloadedFont(val query: String, val fontId: Int, val name: String) {
    /**
     * Volatile, so a value written on one thread is seen by readers on another.
     */
    @Volatile
    var typeface: Typeface? = null

    @Volatile
    var failureReason = 0
}
