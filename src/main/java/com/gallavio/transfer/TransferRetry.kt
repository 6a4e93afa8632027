/*
 * A callback the engine uses to have its queue run again later.
 */
package com.gallavio.transfer

import android.content.Context

/**
 * Runs the transfers of one kind again later, for an engine whose transfer failed.
 */
fun interface TransferRetry {
    fun scheduleRetry(context: Context)
}
