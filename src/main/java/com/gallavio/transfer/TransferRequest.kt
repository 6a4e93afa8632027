package com.gallavio.transfer

/**
 * One transfer waiting in a transfer queue.
 */
interface TransferRequest {
    /** The item as the transfer notification tells of it. */
    val item: TransferItem
}
