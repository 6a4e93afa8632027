package com.gallavio.transfer

/**
 * One transfer waiting in a transfer queue.
 */
interface TransferRequest
