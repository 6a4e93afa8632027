/*
 * Builds TransferRetry policies that run a given worker once more, 15 minutes later, as
 * WorkManager unique work.
 */
package com.gallavio.android.work.media.transfer

import androidx.work.ExistingWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.gallavio.transfer.TransferRetry
import java.util.concurrent.TimeUnit

private const val RETRY_DELAY_MINUTES = 15L

/**
 * Runs the worker, unique under its class name, after the retry delay; a retry already waiting is kept.
 */
fun retryLater(worker: Class<out ListenableWorker>): TransferRetry = TransferRetry { context ->
    val request = OneTimeWorkRequest.Builder(worker)
        .setInitialDelay(RETRY_DELAY_MINUTES, TimeUnit.MINUTES)
        .build()
    // With KEEP, a failure at minute 0 schedules minute 15, and another failure at minute 5 leaves
    // minute 15 as it is rather than moving it to minute 20.
    WorkManager.getInstance(context).enqueueUniqueWork(worker.simpleName, ExistingWorkPolicy.KEEP, request)
}
