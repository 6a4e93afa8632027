/*
 * Configures the shared mapper for uploads: the tag "upload" goes into every localized string, and
 * the storage states route home with a subscription upgrade flag.
 */
package com.gallavio.client.ui.navigation

import android.os.Bundle

import com.gallavio.client.controller.Controller

import core.client.common.localization.Localization

internal class UploadTransferViewStateMapper(localization: Localization) : TransferViewStateMapper(localization) {
    override val transferTag: String
        get() = "upload"

    // Storage states lead home and ask it to start the subscription upgrade
    override val screens: TransferRouteToScreen
        get() =
            TransferRouteToScreen(
                listOf(
                    Controller.ScreenID.HOME_SCREEN_ID to Bundle().apply {
                        // A fresh Bundle is built on each access, so view states never share one.
                        putBoolean("EXTRA_TRIGGER_SUBSCRIPTION_UPGRADE", true)
                    },
                )
            )
}
