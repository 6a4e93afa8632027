package com.gallavio.transfer

/**
 * The outcome of one transfer.
 */
interface TransferResult
