package com.gallavio.android.work.media.transfer.download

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
 * Starts the downloads again some time after one failed.
 */
internal class DownloadRetryWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {

    override fun doWork(): Result {
        DownloadWorker.createTransferFactory(applicationContext)
            .startTransfer(TransferNetworkWakeUp.getInstance().constraints)
        return Result.success()
    }

    companion object {
        private const val NAME = "DownloadRetryWorker"
        private const val RETRY_DELAY_MINUTES = 15L

        /**
         * Runs this worker after the retry delay; a retry already waiting is kept.
         */
        @JvmStatic
        fun retryPolicy(): TransferRetry = TransferRetry { context ->
            val request = OneTimeWorkRequest.Builder(DownloadRetryWorker::class.java)
                .setInitialDelay(RETRY_DELAY_MINUTES, TimeUnit.MINUTES)
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(NAME, ExistingWorkPolicy.KEEP, request)
        }
    }
}
