package com.gallavio.transfer

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The transfer requests of one kind, in the order they were added, and whether the user has
 * paused them. Kept in memory.
 */
open class TransferQueue<T : TransferRequest> {

    private val requests = mutableListOf<T>()
    private val size = BehaviorSubject.createDefault(0)
    private val pausedState = BehaviorSubject.createDefault(false)

    @Synchronized
    fun add(request: T) {
        requests.add(request)
        size.onNext(requests.size)
    }

    /**
     * The number of queued requests: the current one on subscription, then each change.
     */
    fun observeSize(): Observable<Int> = size

    fun setPaused(paused: Boolean) {
        pausedState.onNext(paused)
    }

    /**
     * Whether the transfers are paused: the current value on subscription, then each change.
     */
    fun observePaused(): Observable<Boolean> = pausedState
}
