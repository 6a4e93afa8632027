/*
 * Restarts uploads from WorkManager: each run asks the transfer factory that
 * UploadWorker.createTransferFactory returns to start a transfer under TransferNetworkWakeUp's
 * current constraints, and retryScheduler hands out the TransferRetry that retryLater builds for
 * this worker class.
 */
package com.gallavio.android.work.media.transfer.upload

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp
import com.gallavio.android.work.media.transfer.retryLater
import com.gallavio.transfer.TransferRetry

/**
 * Starts the uploads again some time after one failed.
 */
class UploadRetryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {

    override fun doWork(): Result {
        UploadWorker.createTransferFactory(applicationContext)
            .startTransfer(TransferNetworkWakeUp.getInstance().constraints)
        // Success only means the start was requested; the upload's own outcome is not awaited
        // here.
        return Result.success()
    }

    companion object {
        @JvmStatic
        fun retryScheduler(): TransferRetry = retryLater(UploadRetryWorker::class.java)
    }
}
