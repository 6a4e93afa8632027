/*
 * Runs uploads as a WorkManager job through TransferWorker, supplying it with an upload transfer
 * engine, a notification, a scheduler and a tag. The engine and controller resolve lazily on first
 * use. The executor behind the scheduler sits in the companion object, so all UploadWorker
 * instances in the process share its one thread.
 */
package com.gallavio.android.work.media.transfer.upload

import android.app.Notification
import android.content.Context
import androidx.work.WorkerParameters
import app.core.storage.Storage
import com.gallavio.android.AppInitializer
import com.gallavio.android.widget.upload.UploadTransferEngineFactory
import com.gallavio.android.widget.notification.UploadNotificationManager
import com.gallavio.functional.Supplier
import com.gallavio.transfer.TransferFactory
import com.gallavio.transfer.work.TransferWorker
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class UploadWorker(context: Context, parameters: WorkerParameters)
    : TransferWorker(context, parameters) {

    /**
     * Builds a fresh notification on each get() from the manager instance for the controller's
     * current configuration and display manager.
     */
    private val notificationProvider = object : Supplier<Notification> {
        override fun get(): Notification = UploadNotificationManager
                .getInstance(applicationContext,
                        controller.configuration,
                        controller.displayManager).notification
    }

    override val notificationId: Int = 987450

    override val notificationProviderFactory: Supplier<Notification>
        get() = notificationProvider

    /**
     * Each call wraps the same shared executor rather than creating a new thread.
     */
    override fun createScheduler(): Scheduler = Schedulers.from(singleThreadExecutor)

    /**
     * Built on first access, with a new Storage and the retry scheduler from UploadRetryWorker.
     */
    override val transferEngine by lazy {
        UploadTransferEngineFactory.create(controller,
                applicationContext,
                UploadRetryWorker.retryScheduler(),
                Storage(applicationContext))
    }

    override fun getWorkerTag(): String = "UploadWorker"

    companion object {
        // Uploads are processed one at a time
        private val singleThreadExecutor: ExecutorService = Executors.newFixedThreadPool(1)

        @JvmStatic
        fun createTransferFactory(context: Context): TransferFactory {
            return UploadWorkerTransfer(context)
        }
    }

    private val controller by lazy {
        AppInitializer.getInstance().controller
    }
}
