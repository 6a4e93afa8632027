/*
 * Queues one UploadRequest per item, in list order, and returns without waiting for any upload.
 */
package com.gallavio.manualbackup

import com.gallavio.transfer.upload.UploadQueue
import com.gallavio.transfer.upload.UploadRequest

/** Backs items up: each is added to the upload queue, whose workers send it. */
class MediaStoreUploader(private val uploadQueue: UploadQueue) {

    fun upload(items: List<MediaStoreItem>) {
        items.forEach {
            // The type comes from the content URI. A URI from the video table contains /video/,
            // and anything else is sent as a picture.
            val mediaType = if (it.uri.toString().contains("/video/")) "video" else "picture"
            uploadQueue.add(UploadRequest(it.uri, it.name, it.size, mediaType))
        }
    }
}
