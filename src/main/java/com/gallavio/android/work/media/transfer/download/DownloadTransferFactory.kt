/*
 * Starts download transfers as WorkManager work: a one-time DownloadWorker request under the
 * caller's constraints, enqueued as unique work named "DownloadWorker".
 */
package com.gallavio.android.work.media.transfer.download

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.gallavio.transfer.TransferFactory

/**
 * Starts the DownloadWorker, one at a time.
 */
internal class DownloadTransferFactory(context: Context) : TransferFactory {

    private val context: Context = context.applicationContext

    override fun startTransfer(constraints: Constraints) {
        val request = OneTimeWorkRequest.Builder(DownloadWorker::class.java)
            .setConstraints(constraints)
            .build()
        // KEEP drops a new request while "DownloadWorker" work is still pending or running, so
        // repeated starts leave the existing run going on.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("DownloadWorker", ExistingWorkPolicy.KEEP, request)
    }
}
