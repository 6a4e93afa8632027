/*
 * Packs what the previewer screen needs into a Bundle and asks the display manager to show that
 * screen.
 */
package com.gallavio.client.controller

import android.os.Bundle
import app.media.source.plugin.MediaPlugin
import com.gallavio.client.ui.Screen

/**
 * Opens the previewer on a query of a plugin's items.
 */
class PreviewerOpener(private val plugin: MediaPlugin, private val controller: Controller) {

    fun open(queryResult: QueryResultHolder, position: Int, fromScreen: Screen, previewerOption: PreviewerOption) {
        val extras = Bundle()
        // The plugin's id goes under its key, so the previewer can find which plugin to refresh.
        extras.putInt(REFRESHABLE_PLUGIN_ID_PARAM, plugin.id)
        // The holder is Parcelable, so it can travel inside the Bundle.
        extras.putParcelable(OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM, queryResult)
        // The option is stored as Serializable under the name PreviewerOption defines.
        extras.putSerializable(PreviewerOption.EXTRAS_NAME, previewerOption)
        controller.displayManager.showScreen(Controller.ScreenID.OPEN_ITEM_SCREEN_ID, extras)
    }

    /**
     * The keys are private, so the previewer must read the same literal strings.
     */
    private companion object {
        const val REFRESHABLE_PLUGIN_ID_PARAM = "REFRESHABLE_PLUGIN_ID_PARAM"
        const val OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM = "OPEN_ITEM_QUERY_RESULT_PROVIDER_PARAM"
    }
}
