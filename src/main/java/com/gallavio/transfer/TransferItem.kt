package com.gallavio.transfer

import android.net.Uri

/**
 * The item a transfer is on, as its notification tells of it. Any part may be unknown.
 */
data class TransferItem(
    val name: String?,
    val size: Long?,
    val previewUri: Uri?,
    val count: Int?,
)
