/*
 * Queries the image and video tables of the external media store on every call, with no caching,
 * and builds MediaStoreItem values whose content URIs come from row ids. Buckets and per-bucket
 * items are derived from that full list, so each call runs both queries on the caller's thread.
 */
package com.gallavio.manualbackup

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import android.provider.MediaStore.Images.ImageColumns

/**
 * The device's pictures and videos, read from the media store, and their buckets.
 */
class MediaStoreProvider(private val contentResolver: ContentResolver) {

    /**
     * distinct uses MediaStoreBucket equality on id and name, and keeps the order in which buckets
     * are first seen.
     */
    fun getBuckets(): List<MediaStoreBucket> = items().map { it.bucket }.distinct()

    fun getItems(bucket: MediaStoreBucket): List<MediaStoreItem> = items().filter { it.bucket == bucket }

    /** Every picture, then every video. */
    fun items(): List<MediaStoreItem> =
        listOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).flatMap { uri ->
            val columns = arrayOf(ImageColumns._ID, ImageColumns.DISPLAY_NAME, ImageColumns.SIZE,
                ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME)
            // A null cursor gives no items for that table. use closes the cursor even when reading
            // throws.
            contentResolver.query(uri, columns, null, null, null)?.use { cursor ->
                generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                    // Columns are read by their position in columns, so the two arrays must stay
                    // in the same order. The image column names are used for the video table too.
                    MediaStoreItem(ContentUris.withAppendedId(uri, it.getLong(0)), it.getString(1), it.getLong(2),
                        MediaStoreBucket(it.getString(3), it.getString(4)))
                }.toList()
            } ?: emptyList()
        }
}
