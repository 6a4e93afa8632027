/*
 * Runs preloadRsFiltersScript on a new background thread, so the caller returns without waiting
 * for it.
 */
package com.altarel.IMP.photoeditor.filters

import android.content.Context
import kotlin.concurrent.thread

class RsUtils {

    companion object {
        @JvmStatic
        fun preloadRsFilters(context: Context) {
            thread { preloadRsFiltersScript(context) }
        }
    }
}
