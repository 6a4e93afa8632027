package com.gallavio.android.work.media.transfer.upload

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp
import com.gallavio.transfer.TransferRetry
import java.util.concurrent.TimeUnit

/**
 * Starts the uploads again some time after one failed.
 */
class UploadRetryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {

    override fun doWork(): Result {
        UploadWorker.createTransferFactory(applicationContext)
            .startTransfer(TransferNetworkWakeUp.getInstance().constraints)
        return Result.success()
    }

    companion object {
        private const val NAME = "UploadRetryWorker"
        private const val RETRY_DELAY_MINUTES = 15L

        /**
         * Runs this worker after the retry delay; a retry already waiting is kept.
         */
        @JvmStatic
        fun retryScheduler(): TransferRetry = TransferRetry { context ->
            val request = OneTimeWorkRequest.Builder(UploadRetryWorker::class.java)
                .setInitialDelay(RETRY_DELAY_MINUTES, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, request)
        }
    }
}
