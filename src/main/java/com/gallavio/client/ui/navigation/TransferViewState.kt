/*
 * Immutable description of what a transfer notification shows, built as a sealed hierarchy: two
 * objects (Hidden, Idle), sealed categories, and concrete classes that carry a title, an optional
 * subtitle, transfer details, item name, size, preview Uri and count. Each concrete class turns
 * its fields into the three shared display properties, so a renderer can read title, text and
 * subText without knowing the class. The Waiting, Suspended and Scheduled categories also require
 * a contentAction, the route opened from the notification.
 */
package com.gallavio.client.ui.navigation

import android.net.Uri

/**
 * What a transfer notification shows. The notification picks its renderer by the category a state
 * belongs to (Hidden, Idle, InProgress, Running, Paused, Error, Failed, Waiting, Suspended, ...);
 * the mapper builds the concrete states inside those categories. A subtitle is shown as the text,
 * the transfer details as the sub-text.
 */
sealed class TransferViewState {
    /**
     * Null only for Hidden and Idle; every other concrete state overrides it with its non-null
     * title constructor argument.
     */
    open val title: String? get() = null
    /**
     * The item name for Pending, Validating and Running, which have no subtitle; the subtitle for
     * every other class that overrides it.
     */
    open val text: String? get() = null
    /**
     * Every concrete class except Hidden and Idle sets this to transferDetails, which may itself
     * be null.
     */
    open val subText: String? get() = null

    /** Progress of the current item in percent; null when unknown. */
    open val progress: Int? get() = null

    /** No notification at all. */
    object Hidden : TransferViewState()

    /** Nothing is being transferred. */
    object Idle : TransferViewState()

    /** Transfers under way whose progress is not known. */
    sealed class InProgress : TransferViewState()

    /** Transfers that wait for something the user has to do in the app. */
    sealed class Error : TransferViewState()

    /** Transfers that wait for a connection allowed by the settings. */
    sealed class Waiting : TransferViewState() {
        /**
         * The route opened from the notification; Roaming and NeedWifi return the screens passed
         * to their constructor.
         */
        abstract val contentAction: TransferRouteToScreen
    }

    /** Transfers held back until the user changes something, such as the storage plan. */
    sealed class Suspended : TransferViewState() {
        /**
         * Same contract as in Waiting: NeedStorage and NeedStorageNoUpgrade return their screens
         * argument, so whoever builds the state chooses the route.
         */
        abstract val contentAction: TransferRouteToScreen
    }

    /** Transfers set to start later. */
    sealed class Scheduled : TransferViewState() {
        /**
         * Subclasses must supply the route the notification opens, as the Waiting and Suspended
         * states do.
         */
        abstract val contentAction: TransferRouteToScreen
    }

    /** Transfers that failed and can be tried again. */
    sealed class Retryable : TransferViewState()

    /** Transfers stopped that can go on. */
    sealed class Resumable : TransferViewState()

    /** Transfers that ended well. */
    sealed class Success : TransferViewState()

    /** Transfers the user cancelled. */
    sealed class Cancelled : TransferViewState()

    /** Transfers queued and about to start. */
    class Pending(
        override val title: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : InProgress() {
        /**
         * Pending has no subtitle, so the item name becomes the text; a null itemName gives a null
         * text.
         */
        override val text: String? get() = itemName
        override val subText: String? get() = transferDetails
    }

    /** Transfers being checked before they start. */
    class Validating(
        override val title: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : InProgress() {
        /**
         * Same mapping as Pending: text comes from itemName and subText from transferDetails.
         */
        override val text: String? get() = itemName
        override val subText: String? get() = transferDetails
    }

    /** Transfers waiting for any connection. */
    class NoConnection(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : InProgress() {
        /**
         * NoConnection shows its subtitle instead of the item name, unlike the other InProgress
         * states.
         */
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
    }

    /** A transfer under way, with its progress. */
    class Running(
        override val title: String,
        val itemName: String?,
        val transferDetails: String?,
        val itemSize: Long?,
        val progressInfo: Int?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : TransferViewState() {
        /**
         * Running extends TransferViewState directly, so a renderer that matches on InProgress
         * does not catch it; its constructor also takes itemName before transferDetails, the
         * reverse of the other classes.
         */
        override val text: String? get() = itemName
        override val subText: String? get() = transferDetails
        /**
         * Only Running overrides progress; every other state reports null, so a renderer must
         * treat null as unknown progress.
         */
        override val progress: Int? get() = progressInfo
    }

    /** Transfers held until the user accepts the terms and conditions. */
    class TermsAndConditions(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : Error() {
        /**
         * The Error states have no contentAction; their text is the subtitle and their subText the
         * details.
         */
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
    }

    /** Transfers held until the user sets an email address. */
    class EmailNotSet(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : Error() {
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
    }

    /** Transfers held while roaming. */
    class Roaming(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
        val screens: TransferRouteToScreen,
    ) : Waiting() {
        /**
         * The Waiting states show their subtitle as text, not the item name, which stays available
         * to the renderer.
         */
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
        /**
         * Returns the screens argument unchanged, which satisfies the abstract contentAction in
         * Waiting.
         */
        override val contentAction: TransferRouteToScreen get() = screens
    }

    /** Transfers held until the device is on Wi-Fi. */
    class NeedWifi(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
        val screens: TransferRouteToScreen,
    ) : Waiting() {
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
        override val contentAction: TransferRouteToScreen get() = screens
    }

    /** Transfers held until the user has more storage; the screens offer an upgrade. */
    class NeedStorage(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
        val screens: TransferRouteToScreen,
    ) : Suspended() {
        /**
         * NeedStorage and NeedStorageNoUpgrade map their fields the same way; only the class, and
         * so the category check, tells them apart.
         */
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
        override val contentAction: TransferRouteToScreen get() = screens
    }

    /** Transfers held until the user has more storage, with no upgrade to offer. */
    class NeedStorageNoUpgrade(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
        val screens: TransferRouteToScreen,
    ) : Suspended() {
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
        override val contentAction: TransferRouteToScreen get() = screens
    }

    /** Transfers that failed. */
    class Failed(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : TransferViewState() {
        /**
         * Failed extends TransferViewState directly rather than Retryable, so a check for
         * Retryable does not match it.
         */
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
    }

    /** Transfers the user paused. */
    open class Paused(
        override val title: String,
        val subtitle: String,
        val transferDetails: String?,
        val itemName: String?,
        val itemSize: Long?,
        val itemPreviewUri: Uri?,
        val count: Int?,
    ) : TransferViewState() {
        /**
         * Paused is open, so AutoPaused inherits these getters and passes every check for Paused;
         * telling the two apart needs a check for AutoPaused first.
         */
        override val text: String? get() = subtitle
        override val subText: String? get() = transferDetails
    }

    /** Paused by the app rather than by the user; shown as Paused. */
    class AutoPaused(
        title: String,
        subtitle: String,
        transferDetails: String?,
        itemName: String?,
        itemSize: Long?,
        itemPreviewUri: Uri?,
        count: Int?,
    ) : Paused(title, subtitle, transferDetails, itemName, itemSize, itemPreviewUri, count)
}
