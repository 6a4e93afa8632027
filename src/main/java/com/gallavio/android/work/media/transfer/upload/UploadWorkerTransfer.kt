/*
 * Starts upload transfers as WorkManager work: a one-time UploadWorker request under the caller's
 * constraints, enqueued as unique work named "UploadWorker".
 */
package com.gallavio.android.work.media.transfer.upload

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.gallavio.transfer.TransferFactory

/**
 * Starts the UploadWorker, one at a time.
 */
class UploadWorkerTransfer(context: Context) : TransferFactory {

    private val context: Context = context.applicationContext

    override fun startTransfer(constraints: Constraints) {
        val request = OneTimeWorkRequest.Builder(UploadWorker::class.java)
            .setConstraints(constraints)
            .build()
        // KEEP drops a new request while an "UploadWorker" run is pending or running, so repeated
        // starts never queue a second upload run.
        WorkManager.getInstance(context)
            .enqueueUniqueWork("UploadWorker", ExistingWorkPolicy.KEEP, request)
    }
}
