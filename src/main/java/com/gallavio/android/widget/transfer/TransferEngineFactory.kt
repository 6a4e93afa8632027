package com.gallavio.android.widget.transfer

import android.content.Context
import com.gallavio.client.controller.Controller
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult
import com.gallavio.transfer.TransferRetry
import io.reactivex.Observable

/**
 * Builds the engine of the download worker.
 */
object TransferEngineFactory {

    /**
     * Fetching files from the server is not part of the app yet: the engine gives no results and
     * leaves the download queue as it is.
     */
    @JvmStatic
    fun create(controller: Controller,
               context: Context,
               retryPolicy: TransferRetry): TransferEngine<TransferRequest, TransferResult> =
        TransferEngine<TransferRequest, TransferResult> { Observable.empty() }
}
