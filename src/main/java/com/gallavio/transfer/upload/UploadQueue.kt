package com.gallavio.transfer.upload

import android.content.Context
import com.gallavio.transfer.TransferQueue
import com.gallavio.transfer.TransferRequest

/**
 * The uploads waiting to be sent; one queue per process.
 */
class UploadQueue private constructor() : TransferQueue<TransferRequest>() {

    companion object {
        private val instance = UploadQueue()

        @JvmStatic
        fun getInstance(context: Context): UploadQueue = instance
    }
}
