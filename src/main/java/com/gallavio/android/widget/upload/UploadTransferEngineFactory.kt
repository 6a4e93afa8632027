package com.gallavio.android.widget.upload

import android.content.Context
import app.core.storage.Storage
import com.gallavio.client.controller.Controller
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult
import com.gallavio.transfer.TransferRetry
import io.reactivex.Observable

/**
 * Builds the engine of the upload worker.
 */
object UploadTransferEngineFactory {

    /**
     * Sending files to the server is not part of the app yet: the engine gives no results and
     * leaves the upload queue as it is.
     */
    @JvmStatic
    fun create(controller: Controller,
               context: Context,
               retryScheduler: TransferRetry,
               storage: Storage): TransferEngine<TransferRequest, TransferResult> =
        TransferEngine<TransferRequest, TransferResult> { Observable.empty() }
}
