/*
 * Makes one TransferScheduler per queue, upload or download. Both get the same network constraints
 * and roaming hold from the TransferNetworkWakeUp passed in, along with the given transfer
 * factory.
 */
package com.gallavio.android.widget.transfer

import android.content.Context
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp
import com.gallavio.transfer.TransferFactory
import com.gallavio.transfer.TransferScheduler
import com.gallavio.transfer.download.DownloadQueue
import com.gallavio.transfer.upload.UploadQueue

/**
 * Builds the schedulers that start the upload and download workers when their queues get work.
 */
object TransferSchedulers {

    @JvmStatic
    fun createUploadScheduler(context: Context,
                              transferFactory: TransferFactory,
                              networkWakeUp: TransferNetworkWakeUp): TransferScheduler =
        TransferScheduler(UploadQueue.getInstance(context), transferFactory, networkWakeUp.constraints, networkWakeUp.roamingHold)

    /**
     * Same as the upload scheduler except for the queue: here it is the instance that
     * DownloadQueue.getInstance returns for this context.
     */
    @JvmStatic
    fun createDownloadScheduler(context: Context,
                                transferFactory: TransferFactory,
                                networkWakeUp: TransferNetworkWakeUp): TransferScheduler =
        TransferScheduler(DownloadQueue.getInstance(context), transferFactory, networkWakeUp.constraints, networkWakeUp.roamingHold)
}
