/*
 * Download variant of TransferViewStateMapper; it supplies only the tag and the route a download
 * notification opens, and the base class does the mapping.
 */
package com.gallavio.client.ui.navigation

import com.gallavio.client.controller.Controller
import core.client.common.localization.Localization

internal class DownloadTransferViewStateMapper(
    localization: Localization,
): TransferViewStateMapper(localization) {

    /**
     * A fixed tag for downloads; the screens getter below returns a new route object on every
     * read.
     */
    override val transferTag: String = "download"

    /**
     * Back stack from bottom to top: home, then the expand-phone screen. Neither screen gets
     * extras.
     */
    override val screens: TransferRouteToScreen
        get() = TransferRouteToScreen(
            listOf(
                Pair(Controller.ScreenID.HOME_SCREEN_ID, null),
                Pair(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID, null)
            )
        )
}
