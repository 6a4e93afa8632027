/*
 * Turns queue and roaming changes into calls to the transfer factory: it combines size, paused
 * flag and hold into a pair of (has work, held) and starts the worker on each new pair in which
 * work is waiting.
 */
package com.gallavio.transfer

import androidx.work.Constraints
import com.gallavio.util.RxUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function3

/**
 * Starts the transfer worker of one kind each time its queue gets requests while not paused, and
 * again each time the roaming hold changes while they wait; the worker holds while roaming.
 */
class TransferScheduler(
    private val queue: TransferQueue<*>,
    private val transferFactory: TransferFactory,
    private val constraints: Constraints,
    private val roamingHold: Observable<Boolean>,
) {
    private var disposable: Disposable? = null

    /**
     * Watches the queue from now on; a second call does nothing.
     */
    @Synchronized
    fun start() {
        if (disposable != null) return

        // For example, a size going from 2 to 3 keeps (true, false) and starts nothing, while the
        // hold turning on gives (true, true) and starts the worker again.
        disposable = Observable.combineLatest(
            queue.observeSize(),
            queue.observePaused(),
            roamingHold,
            Function3<Int, Boolean, Boolean, Pair<Boolean, Boolean>> { size, paused, held -> Pair(size > 0 && !paused, held) })
            .distinctUntilChanged()
            .filter { (hasWork, _) -> hasWork }
            .subscribe({ transferFactory.startTransfer(constraints) }, RxUtils.LOG_ERROR)
    }
}
