/*
 * Adapts a transfer engine to WorkManager. createWork asks for foreground status with the
 * subclass's notification and logs and ignores a refusal. It then subscribes to the engine and
 * discards its results. Completion maps to success; an engine error is logged and maps to retry.
 * Subclasses supply the notification, engine, scheduler and log tag.
 */
package com.gallavio.transfer.work

import android.app.Notification
import android.content.Context
import androidx.work.ForegroundInfo
import androidx.work.RxWorker
import androidx.work.WorkerParameters
import com.gallavio.functional.Supplier
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult
import com.gallavio.util.Logger
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single

/**
 * Base of the upload and download workers: runs the worker's transfer engine as foreground work,
 * under the worker's notification and on the worker's scheduler. A failed run is retried by
 * WorkManager.
 */
abstract class TransferWorker(context: Context, parameters: WorkerParameters) :
    RxWorker(context, parameters) {

    /** Id of the notification shown while the transfers run. */
    protected abstract val notificationId: Int

    /** Gives the notification shown while the transfers run. */
    protected abstract val notificationProviderFactory: Supplier<Notification>

    /**
     * The engine the work waits on; its results are ignored, and only completion or error counts.
     */
    protected abstract val transferEngine: TransferEngine<out TransferRequest, out TransferResult>

    /** The scheduler the transfers run on. */
    protected abstract fun createScheduler(): Scheduler

    /** The worker's name in the log. */
    protected abstract fun getWorkerTag(): String

    /**
     * RxWorker subscribes the work on this scheduler, so the blocking engine runs there.
     */
    override fun getBackgroundScheduler(): Scheduler = createScheduler()

    /**
     * When the system refuses the foreground, the transfers still run in the background.
     */
    override fun createWork(): Single<Result> =
        Completable.defer { setForeground(ForegroundInfo(notificationId, notificationProviderFactory.get())) }
            .doOnError { error -> Logger.warn(getWorkerTag()) { "Cannot run in the foreground: $error" } }
            .onErrorComplete()
            .andThen(Completable.defer { transferEngine.run().ignoreElements() })
            .toSingleDefault(Result.success())
            .doOnError { error -> Logger.error(getWorkerTag(), { "Transfers failed" }, error) }
            .onErrorReturnItem(Result.retry())
}
