package com.gallavio.transfer

import androidx.work.Constraints
import com.gallavio.util.RxUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

/**
 * Starts the transfer worker of one kind each time its queue gets requests while not paused.
 */
class TransferScheduler(
    private val queue: TransferQueue<*>,
    private val transferFactory: TransferFactory,
    private val constraints: Constraints,
) {
    private var disposable: Disposable? = null

    /**
     * Watches the queue from now on; a second call does nothing.
     */
    @Synchronized
    fun start() {
        if (disposable != null) return

        disposable = Observable.combineLatest(
            queue.observeSize(),
            queue.observePaused(),
            BiFunction<Int, Boolean, Boolean> { size, paused -> size > 0 && !paused })
            .distinctUntilChanged()
            .filter { hasWork -> hasWork }
            .subscribe({ transferFactory.startTransfer(constraints) }, RxUtils.LOG_ERROR)
    }
}
