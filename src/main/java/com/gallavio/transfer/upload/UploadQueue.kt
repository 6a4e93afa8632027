/*
 * Gives every caller the same upload queue, created with the class; getInstance does not use its
 * context.
 */
package com.gallavio.transfer.upload

import android.content.Context
import com.gallavio.transfer.TransferQueue

/**
 * The uploads waiting to be sent; one queue per process.
 */
class UploadQueue private constructor() : TransferQueue<UploadRequest>() {

    companion object {
        private val instance = UploadQueue()

        @JvmStatic
        fun getInstance(context: Context): UploadQueue = instance
    }
}
