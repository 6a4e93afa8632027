package com.gallavio.transfer.download

import android.content.Context
import com.gallavio.transfer.TransferQueue
import com.gallavio.transfer.TransferRequest

/**
 * The downloads waiting to be fetched; one queue per process.
 */
class DownloadQueue private constructor() : TransferQueue<TransferRequest>() {

    companion object {
        private val instance = DownloadQueue()

        @JvmStatic
        fun getInstance(context: Context): DownloadQueue = instance
    }
}
