package com.gallavio.transfer

import io.reactivex.Observable

/**
 * Runs the queued transfers of one kind.
 */
fun interface TransferEngine<out Req : TransferRequest, out Res : TransferResult> {
    /**
     * Transfers what is queued, giving each result as its transfer ends, and completes when
     * nothing is left to do.
     */
    fun run(): Observable<out Res>
}
