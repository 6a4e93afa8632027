package com.gallavio.manualbackup

import android.net.Uri

/** A picture or video of the device: its content uri, file name, size in bytes and bucket. */
data class MediaStoreItem(val uri: Uri, val name: String, val size: Long, val bucket: MediaStoreBucket)
