/*
 * Turns a transfer's status, item and detail count into the matching TransferViewState for the
 * navigation UI. toViewState switches on the status and copies the item's name, size, preview URI
 * and count into the result. It fills the title, subtitle and details from private getters that
 * query Localization with fixed keys and the subclass's transferTag. Subclasses supply only that
 * tag and the screens for the two storage states, while Roaming and NeedWifi get a fixed home and
 * settings route. Nothing is cached, so each call looks up the strings and builds the routes
 * again.
 */
package com.gallavio.client.ui.navigation

import com.gallavio.client.controller.Controller
import com.gallavio.transfer.TransferItem
import com.gallavio.transfer.TransferState
import com.gallavio.transfer.TransferStatus

import core.client.common.localization.Localization

/**
 * Holds no mutable state; its only dependency is the Localization passed in, which every title,
 * subtitle and details getter reads on each access.
 */
internal abstract class TransferViewStateMapper(private val localization: Localization) {
    // Tag inserted into every localized title and subtitle
    protected abstract val transferTag: String

    // Screens offered by the storage related view states
    protected abstract val screens: TransferRouteToScreen

    /**
     * Maps one snapshot to one view state. A null item leaves name, size, preview URI and count
     * null in every state, and a null details leaves transferDetails null.
     */
    fun toViewState(transferItem: TransferState<TransferItem>): TransferViewState {
        // Each status matches exactly one branch. A status not listed here falls to the else
        // branch and throws IllegalArgumentException, with the whole transferItem in its message,
        // so adding a status needs a new branch.
        return when (transferItem.status) {
            // Idle yields the single TransferViewState.Idle value with no title, item or details,
            // so any item data in an idle snapshot is dropped.
            TransferStatus.Idle -> TransferViewState.Idle
            // Pending, Validating and Running carry a title but no subtitle. They are the only
            // states whose details use the plain transferview_details key through formatDetails.
            TransferStatus.Pending -> TransferViewState.Pending(
                title = pendingTitle,
                transferDetails = formatDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            // Validating matches Pending field for field apart from its title key.
            TransferStatus.Validating -> TransferViewState.Validating(
                title = validatingTitle,
                transferDetails = formatDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            // Running is the only state that passes the transfer's progress through, as
            // progressInfo.
            TransferStatus.Running -> TransferViewState.Running(
                title = runningTitle,
                itemName = transferItem.item?.name,
                transferDetails = formatDetails(transferItem.details),
                itemSize = transferItem.item?.size,
                progressInfo = transferItem.progress,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            // From here on, every state has both a title and a subtitle and formats details
            // through noConnectionDetails, including the terms and email states.
            TransferStatus.TermsAndConditionsNotAccepted -> TransferViewState.TermsAndConditions(
                title = termsAndConditionsTitle,
                subtitle = termsAndConditionsSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            TransferStatus.MandatoryEmailNotSet -> TransferViewState.EmailNotSet(
                title = emailNotSetTitle,
                subtitle = emailNotSetSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count
            )
            TransferStatus.NoConnection -> TransferViewState.NoConnection(
                title = noConnectionTitle,
                subtitle = noConnectionSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            // Roaming and NeedWifi use homeScreens, a fixed route to home and settings, whichever
            // subclass is doing the mapping.
            TransferStatus.Roaming -> TransferViewState.Roaming(
                title = roamingTitle,
                subtitle = roamingSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
                screens = homeScreens,
            )
            TransferStatus.NeedWifi -> TransferViewState.NeedWifi(
                title = needWifiTitle,
                subtitle = needWifiSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
                screens = homeScreens,
            )
            // Only the two storage states take the subclass-defined screens, so with the upload
            // mapper the home-with-upgrade route appears here and nowhere else.
            TransferStatus.NeedStorage -> TransferViewState.NeedStorage(
                title = needStorageTitle,
                subtitle = needStorageSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
                screens = screens,
            )
            // Uses the same title as NeedStorage. Only the subtitle key,
            // transferview_subtitle_needstorage_noupgrade, sets the two apart in text, and the
            // screens are the same.
            TransferStatus.NeedStorageNoUpgrade -> TransferViewState.NeedStorageNoUpgrade(
                title = needStorageTitle,
                subtitle = needStorageNoUpgradeSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
                screens = screens,
            )
            // Failed, Paused and AutoPaused carry no screens, and each has its own title and
            // subtitle keys.
            TransferStatus.Failed -> TransferViewState.Failed(
                title = failedTitle,
                subtitle = failedSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            TransferStatus.Paused -> TransferViewState.Paused(
                title = pausedTitle,
                subtitle = pausedSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            TransferStatus.AutoPaused -> TransferViewState.AutoPaused(
                title = autoPausedTitle,
                subtitle = autoPausedSubtitle,
                transferDetails = noConnectionDetails(transferItem.details),
                itemName = transferItem.item?.name,
                itemSize = transferItem.item?.size,
                itemPreviewUri = transferItem.item?.previewUri,
                count = transferItem.item?.count,
            )
            else -> throw IllegalArgumentException("Cannot create view state for: $transferItem")
        }
    }

    /**
     * Returns null when details is null rather than a localized zero. Otherwise it passes the
     * count with a fixed key that does not include transferTag; for example, details 3 gives
     * getLanguageWithCount("transferview_details", 3).
     */
    private fun formatDetails(details: Int?) : String? {
        return details?.let {
            localization.getLanguageWithCount("transferview_details", it)
        }
    }

    /**
     * Same shape as formatDetails but with the transferview_details_noconnection key. toViewState
     * uses it for every state after Running, not only NoConnection.
     */
    private fun noConnectionDetails(details: Int?): String? {
        return details?.let {
            localization.getLanguageWithCount("transferview_details_noconnection", it)
        }
    }

    /**
     * Each title and subtitle is a getter, not a stored value, so it is looked up again on every
     * toViewState call with the current transferTag. With the upload mapper, this resolves as
     * getLanguageWithParam("transferview_title_pending", "upload").
     */
    private val pendingTitle: String get() = localization.getLanguageWithParam("transferview_title_pending", transferTag)
    private val runningTitle: String get() = localization.getLanguageWithParam("transferview_title_running", transferTag)
    private val emailNotSetTitle: String get() = localization.getLanguageWithParam("transferview_title_email_not_set", transferTag)
    private val emailNotSetSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_email_not_set", transferTag)
    private val termsAndConditionsTitle: String get() = localization.getLanguageWithParam("transferview_title_terms_and_condition", transferTag)
    private val termsAndConditionsSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_terms_and_condition", transferTag)
    private val noConnectionTitle: String get() = localization.getLanguageWithParam("transferview_title_noconnection", transferTag)
    private val noConnectionSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_noconnection", transferTag)
    private val roamingTitle: String get() = localization.getLanguageWithParam("transferview_title_roaming", transferTag)
    private val roamingSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_roaming", transferTag)
    /**
     * Builds a new route list on each access: home, then settings, each paired with null instead
     * of extras.
     */
    private val homeScreens: TransferRouteToScreen get() = TransferRouteToScreen(
        listOf(
            Controller.ScreenID.HOME_SCREEN_ID to null,
            Controller.ScreenID.SETTINGS_SCREEN_ID to null,
        )
    )
    private val needWifiTitle: String get() = localization.getLanguageWithParam("transferview_title_needwifi", transferTag)
    private val needWifiSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_needwifi", transferTag)
    private val needStorageTitle: String get() = localization.getLanguageWithParam("transferview_title_needstorage", transferTag)
    private val needStorageSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_needstorage", transferTag)
    private val needStorageNoUpgradeSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_needstorage_noupgrade", transferTag)
    private val failedTitle: String get() = localization.getLanguageWithParam("transferview_title_failed", transferTag)
    private val failedSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_failed", transferTag)
    private val pausedTitle: String get() = localization.getLanguageWithParam("transferview_title_paused", transferTag)
    private val pausedSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_paused", transferTag)
    private val autoPausedTitle: String get() = localization.getLanguageWithParam("transferview_title_autopaused", transferTag)
    private val autoPausedSubtitle: String get() = localization.getLanguageWithParam("transferview_subtitle_autopaused", transferTag)
    /**
     * Validating has only this title; no subtitle getter exists for it.
     */
    private val validatingTitle: String get() = localization.getLanguageWithParam("transferview_title_validating", transferTag)

}
