package com.gallavio.manualbackup

import com.gallavio.transfer.upload.UploadQueue

/** Backs items up: each is added to the upload queue, whose workers send it. */
class MediaStoreUploader(private val uploadQueue: UploadQueue) {

    fun upload(items: List<MediaStoreItem>) {
        items.forEach(uploadQueue::add)
    }
}
