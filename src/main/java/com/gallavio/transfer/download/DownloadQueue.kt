/*
 * Gives every caller the same download queue, created with the class; the context passed to
 * getInstance is not used.
 */
package com.gallavio.transfer.download

import android.content.Context
import com.gallavio.transfer.TransferQueue


/**
 * The downloads waiting to be fetched; one queue per process.
 */
class DownloadQueue private constructor() : TransferQueue<DownloadRequest>() {

    companion object {
        private val instance = DownloadQueue()

        @JvmStatic
        fun getInstance(context: Context): DownloadQueue = instance
    }
}
