// Stand-in for the photo editor's RenderScript filter kernels (ScriptC classes generated from .rs
// sources that are not in the repo; RenderScript does not run on this machine): preloading them
// only notes that there is nothing to load.
package com.altarel.IMP.photoeditor.filters

import android.content.Context
import com.gallavio.util.Logger

internal fun preloadRsFiltersScript(context: Context) {
    Logger.info("RsUtils") { "No RenderScript filters to preload for ${context.packageName}" }
}
