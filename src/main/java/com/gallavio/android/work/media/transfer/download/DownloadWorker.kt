/*
 * Runs queued downloads as a TransferWorker by supplying its engine, notification, tag and
 * scheduler. The engine is built lazily from the application's controller, using
 * DownloadRetryWorker's retry policy. The scheduler wraps a single-thread executor held in the
 * companion object, so it is shared by every DownloadWorker instance and their scheduled work runs
 * one task at a time.
 */
package com.gallavio.android.work.media.transfer.download

import android.app.Notification
import android.content.Context
import androidx.work.WorkerParameters
import com.gallavio.android.AppInitializer
import com.gallavio.android.widget.transfer.TransferEngineFactory
import com.gallavio.android.widget.transfer.notification.DownloadTransferNotification
import com.gallavio.client.controller.Controller
import com.gallavio.functional.Supplier
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferFactory
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult
import com.gallavio.transfer.work.TransferWorker
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal class DownloadWorker(context: Context, parameters: WorkerParameters) :
    TransferWorker(context, parameters) {

    /**
     * Each get builds a fresh notification from the current download queue and display manager.
     */
    private val notification: Supplier<Notification> = Supplier {
        DownloadTransferNotification.create(
            applicationContext,
            controller.downloadQueue,
            controller.displayManager
        )
            .notification
    }

    /**
     * A fixed id, so each notification posted under it replaces the previous one.
     */
    override val notificationId: Int = 4587775

    override val transferEngine: TransferEngine<TransferRequest, TransferResult> by lazy {
        TransferEngineFactory.create(
            controller,
            applicationContext,
            DownloadRetryWorker.retryPolicy()
        )
    }

    /**
     * Taken from the application singleton on first use; both the engine and the notification read
     * it.
     */
    private val controller: Controller by lazy {
        AppInitializer.getInstance().controller
    }

    override val notificationProviderFactory: Supplier<Notification>
        get() = notification

    override fun getWorkerTag(): String = "DownloadWorker"

    override fun createScheduler(): Scheduler = Schedulers.from(singleThread)

    companion object {

        /**
         *  Single-thread executor backing the worker's scheduler
         */
        private val singleThread: ExecutorService = Executors.newFixedThreadPool(1)

        @JvmStatic
        fun createTransferFactory(context: Context) : TransferFactory
            = DownloadTransferFactory(context)
    }
}
