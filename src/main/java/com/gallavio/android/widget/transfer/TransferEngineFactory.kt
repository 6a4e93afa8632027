/*
 * Wires the download queue to a QueueTransferEngine whose per-item step downloads the item from
 * the server and writes it to a file. The engine gets the queue, the retry policy and the shared
 * roaming hold. Each request runs the block below and returns a DownloadResult.
 */
package com.gallavio.android.widget.transfer

import android.content.Context
import android.os.Environment
import android.os.StatFs
import app.core.composition.CompositionRoot
import com.gallavio.android.work.media.transfer.TransferNetworkWakeUp
import com.gallavio.client.controller.Controller
import com.gallavio.transfer.QueueTransferEngine
import com.gallavio.transfer.TransferEngine
import com.gallavio.transfer.TransferHeldException
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult
import com.gallavio.transfer.TransferRetry
import com.gallavio.transfer.TransferStatus
import com.gallavio.transfer.download.DownloadResult
import java.io.File

/**
 * Builds the engine of the download worker: it fetches the items of the download queue from the
 * server into the app's downloads folder on the device.
 */
object TransferEngineFactory {

    /**
     * An item larger than the room left on the device is held: the user has to make room first.
     */
    @JvmStatic
    fun create(controller: Controller,
               context: Context,
               retryPolicy: TransferRetry): TransferEngine<TransferRequest, TransferResult> {
        val api = CompositionRoot.getRestProvider().createAuthenticatedService(DownloadApi::class.java)
        // The block runs once per request and waits for the response with blockingGet. use closes
        // the body on every path, including the storage hold.
        return QueueTransferEngine(context, controller.downloadQueue, retryPolicy, TransferNetworkWakeUp.getInstance().roamingHold) { request, progress ->
            api.download(request.guid).blockingGet().use { body ->
                val folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
                // When the external folder is null, the app's internal files folder is used
                // instead. mkdirs creates the folder if it is missing and does nothing if it
                // already exists.
                folder.mkdirs()
                // With 50 MB free and an 80 MB body, the item is held with NeedStorage. An unknown
                // length, -1, never holds it.
                if (StatFs(folder.path).availableBytes < body.contentLength()) {
                    throw TransferHeldException(TransferStatus.NeedStorage)
                }
                // The file is named after the request; an existing file of that name is
                // overwritten from its start.
                val file = File(folder, request.name)
                file.outputStream().use { output ->
                    QueueTransferEngine.copy(body.byteStream(), output, body.contentLength(), progress)
                }
                DownloadResult(request, file)
            }
        }
    }
}
