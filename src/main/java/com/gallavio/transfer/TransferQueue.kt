/*
 * Keeps an ordered, in-memory list of requests with three BehaviorSubjects beside it (size, paused
 * flag and transfer state), so observers get the current value and then every change. List changes
 * are synchronized; the engine sets the running states, while add and setPaused derive Pending or
 * Paused states from the list.
 */
package com.gallavio.transfer

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The transfer requests of one kind, in the order they were added, whether the user has paused
 * them, and the state of their transfers. Kept in memory.
 */
open class TransferQueue<T : TransferRequest> {

    private val requests = mutableListOf<T>()
    private val size = BehaviorSubject.createDefault(0)
    private val pausedState = BehaviorSubject.createDefault(false)
    private val state = BehaviorSubject.createDefault(TransferState.initial<TransferItem>())

    /**
     * Queues the request; transfers that were not under way are pending from now on, with the
     * first queued request and the count of all.
     */
    @Synchronized
    fun add(request: T) {
        requests.add(request)
        size.onNext(requests.size)
        // Queuing while Running, or while a held or failed status shows, leaves that state alone,
        // so the engine's report is not overwritten.
        if (state.value!!.status == TransferStatus.Idle || state.value!!.status == TransferStatus.Pending) {
            setState(TransferState(TransferStatus.Pending, requests.first().item, requests.size))
        }
    }

    /** The first queued request; null when none is left. */
    @Synchronized
    fun peek(): T? = requests.firstOrNull()

    @Synchronized
    fun remove(request: T) {
        // Removing a request that is not queued changes nothing but still republishes the size.
        requests.remove(request)
        size.onNext(requests.size)
    }

    /**
     * The number of queued requests: the current one on subscription, then each change.
     */
    fun observeSize(): Observable<Int> = size

    @Synchronized
    fun setPaused(paused: Boolean) {
        pausedState.onNext(paused)
        // With nothing queued the state is left as it was, for example Idle.
        if (requests.isNotEmpty()) {
            setState(TransferState(if (paused) TransferStatus.Paused else TransferStatus.Pending, details = requests.size))
        }
    }

    fun isPaused(): Boolean = pausedState.value!!

    /**
     * Whether the transfers are paused: the current value on subscription, then each change.
     */
    fun observePaused(): Observable<Boolean> = pausedState

    /**
     * Any caller can overwrite the state, and the last write wins.
     */
    fun setState(transferState: TransferState<TransferItem>) {
        state.onNext(transferState)
    }

    /**
     * The state of the transfers: the current one on subscription, then each change.
     */
    fun observeState(): Observable<TransferState<TransferItem>> = state
}
