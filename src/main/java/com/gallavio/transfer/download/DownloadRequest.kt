/*
 * Describes a download by the item's guid and name, and pairs a finished download with the file it
 * was saved in.
 */
package com.gallavio.transfer.download

import com.gallavio.transfer.TransferItem
import com.gallavio.transfer.TransferRequest
import com.gallavio.transfer.TransferResult
import java.io.File

/**
 * An item of the user's cloud to fetch into the device, saved under its name.
 */
data class DownloadRequest(val guid: String, val name: String) : TransferRequest {
    /**
     * Only the name is known ahead, so size, preview and count stay null.
     */
    override val item: TransferItem get() = TransferItem(name, null, null, null)
}

/** The downloaded request and the file it was saved in. */
data class DownloadResult(val request: DownloadRequest, val file: File) : TransferResult
