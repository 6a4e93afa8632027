/*
 * Describes an upload by its source uri, name, size and media type, and pairs a finished upload
 * with the guid the server gave.
 */
package com.gallavio.transfer.upload

import android.net.Uri
import com.gallavio.transfer.TransferItem
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult

/**
 * A file of the device to send to the user's cloud as an item of the media type ("picture",
 * "video", "audio", ...).
 */
data class UploadRequest(val uri: Uri, val name: String, val size: Long, val mediaType: String) : TransferRequest {
    /**
     * The source uri doubles as the preview, and count stays null.
     */
    override val item: TransferItem get() = TransferItem(name, size, uri, null)
}

/** The uploaded request and the id the server gave its item. */
data class UploadResult(val request: UploadRequest, val guid: String) : TransferResult
