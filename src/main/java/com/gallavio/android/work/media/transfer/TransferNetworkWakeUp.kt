package com.gallavio.android.work.media.transfer

import androidx.work.Constraints
import androidx.work.NetworkType

/**
 * What wakes the transfer workers up: WorkManager starts them once the device is online. One
 * instance is shared by the upload and download schedulers.
 */
class TransferNetworkWakeUp private constructor() {

    /** The constraints the transfer workers are enqueued with. */
    val constraints: Constraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    companion object {
        private val instance = TransferNetworkWakeUp()

        @JvmStatic
        fun getInstance(): TransferNetworkWakeUp = instance
    }
}
