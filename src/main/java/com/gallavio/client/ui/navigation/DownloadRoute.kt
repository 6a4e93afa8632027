package com.gallavio.client.ui.navigation

import com.gallavio.client.controller.Controller
import shared.core.platform.localization.Localization

class DownloadRoute(
    localization: Localization,
): TransferViewStateMapper(localization) {

    override fun getTransferTag(): String = "download"

    /**
     * Back stack from bottom to top: home, then the expand-phone screen. Neither screen gets
     * extras.
     */
    override fun getScreens(): TransferRouteToScreen {
        return TransferRouteToScreen(
            listOf(
                Pair(Controller.ScreenID.HOME_SCREEN_ID, null),
                Pair(Controller.ScreenID.EXPAND_PHONE_SCREEN_ID, null)
            )
        )
    }
}
