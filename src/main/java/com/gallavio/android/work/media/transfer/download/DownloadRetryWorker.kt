/*
 * A worker that retryLater schedules; its run restarts the download transfer under the shared
 * network constraints.
 */
package com.gallavio.android.work.media.transfer.download

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp
import com.gallavio.android.work.media.transfer.retryLater
import com.gallavio.transfer.TransferRetry

/**
 * Starts the downloads again some time after one failed.
 */
internal class DownloadRetryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {

    override fun doWork(): Result {
        // Reports success right after asking the factory to start, without waiting for any
        // download.
        DownloadWorker.createTransferFactory(applicationContext)
            .startTransfer(TransferNetworkWakeUp.getInstance().constraints)
        return Result.success()
    }

    companion object {
        /**
         * Binds retryLater to this class: each use schedules this worker 15 minutes out and keeps
         * one that is already waiting.
         */
        @JvmStatic
        fun retryPolicy(): TransferRetry = retryLater(DownloadRetryWorker::class.java)
    }
}
