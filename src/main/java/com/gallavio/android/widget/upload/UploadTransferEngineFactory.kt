/*
 * Wires the upload queue to a QueueTransferEngine whose per-item step streams a file from Storage
 * to the upload endpoint. Each request opens the file and posts it with a body that reports
 * progress as it is written. It returns an UploadResult with the new server id, and a storage-full
 * answer holds the transfer instead.
 */
package com.gallavio.android.widget.upload

import android.content.Context
import app.core.composition.CompositionRoot
import app.core.storage.Storage
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp
import com.gallavio.client.controller.Controller
import com.gallavio.sapi.util.verifyResponse
import com.gallavio.transfer.QueueTransferEngine
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferHeldException
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult
import com.gallavio.transfer.TransferRetry
import com.gallavio.transfer.TransferStatus
import com.gallavio.transfer.upload.UploadRequest
import com.gallavio.transfer.upload.UploadResult
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.InputStream

/**
 * Builds the engine of the upload worker: it sends the files of the upload queue to the server,
 * read from the device storage.
 */
object UploadTransferEngineFactory {

    /** The server's answer when the user's storage is full. */
    private const val NOT_ENOUGH_STORAGE = "MED-1002"

    @JvmStatic
    fun create(controller: Controller,
               context: Context,
               retryScheduler: TransferRetry,
               storage: Storage): TransferEngine<TransferRequest, TransferResult> {
        // Created once per engine and shared by all of its requests.
        val api = CompositionRoot.getRestProvider().createAuthenticatedService(UploadApi::class.java)
        // The file is opened before the request starts: a file that is gone sends nothing.
        return QueueTransferEngine(context, controller.uploadQueue, retryScheduler, TransferNetworkWakeUp.getInstance().roamingHold) { request, progress ->
            val response = storage.open(request.uri).use { input ->
                api.upload(request.mediaType, request.name, content(input, request, progress)).blockingGet()
            }
            // Checked before verifyResponse, so a full server storage becomes a held transfer with
            // NeedStorage status.
            if (response.error?.code == NOT_ENOUGH_STORAGE) {
                throw TransferHeldException(TransferStatus.NeedStorage)
            }
            response.verifyResponse()
            // The id from the answer's data becomes the item's id in the result.
            UploadResult(request, response.data.id)
        }
    }

    /**
     * The body writes straight from the given stream, so it can only be written while the stream
     * from storage.open is still open, inside the use block above.
     */
    private fun content(input: InputStream, request: UploadRequest, progress: (Int) -> Unit) = object : RequestBody() {
        override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

        // The size stored in the request is sent as the body length and passed to copy as the
        // total for progress.
        override fun contentLength(): Long = request.size

        override fun writeTo(sink: BufferedSink) {
            // The sink's stream is not closed here, since OkHttp owns the sink.
            QueueTransferEngine.copy(input, sink.outputStream(), request.size, progress)
        }
    }
}
