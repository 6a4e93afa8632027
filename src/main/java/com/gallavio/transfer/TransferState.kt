/*
 * An immutable snapshot of one queue's transfers, which the queue publishes and the engine
 * replaces on each change; unknown parts stay null.
 */
package com.gallavio.transfer

/**
 * The state of the transfers of one kind: their status, the item being transferred, the number of
 * items left (details) and the progress of the current item in percent.
 */
data class TransferState<T>(
    val status: TransferStatus,
    val item: T? = null,
    val details: Int? = null,
    val progress: Int? = null,
) {
    companion object {
        /**
         * The state before anything was transferred.
         */
        fun <T> initial(): TransferState<T> = TransferState(TransferStatus.Idle)
    }
}
