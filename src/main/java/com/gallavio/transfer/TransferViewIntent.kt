package com.gallavio.transfer

import java.io.Serializable

/**
 * What the user asks of the transfers from their notification. It travels as an Intent extra, so
 * it is Serializable.
 */
sealed class TransferViewIntent : Serializable

/** Pause the transfers. */
data object PauseIntent : TransferViewIntent()

/** Try the failed transfers again. */
data object RetryIntent : TransferViewIntent()

/** Go on with the transfers even where a setting holds them back. */
data object ForcePlayIntent : TransferViewIntent()

/** Go on with the paused transfers. */
data object PlayIntent : TransferViewIntent()
