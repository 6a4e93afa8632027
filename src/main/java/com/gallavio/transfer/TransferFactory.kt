package com.gallavio.transfer

import androidx.work.Constraints

/**
 * Starts the background work that runs the queued transfers of one kind.
 */
interface TransferFactory {
    /**
     * Enqueues the transfer worker to run under the constraints, unless it is already queued or
     * running.
     */
    fun startTransfer(constraints: Constraints)
}
