/*
 * Turns a URL into a decoded bitmap. ThumbnailsProvider supplies the downloaded file and
 * BitmapUtils decodes it at scale 1. A file that does not decode is deleted before the Maybe
 * completes empty, and a decoded bitmap is emitted as the single value.
 */
package com.gallavio.domain.service

import android.graphics.Bitmap
import com.gallavio.client.source.ThumbnailsProvider
import com.gallavio.platform.imaging.BitmapUtils
import io.reactivex.Maybe

/**
 * Loads images from the network, through the thumbnails' downloader and its cache.
 */
class ImageLoader(private val thumbnails: ThumbnailsProvider) {

    /**
     * The image at the URL, fetched on the io scheduler; empty when the answer is not an image,
     * which is not kept in the cache, so that the next load asks the server again.
     */
    fun load(url: String, options: ImageLoaderOptions): Maybe<Bitmap> =
        thumbnails.getFile(url).flatMapMaybe { file ->
            val bitmap: Bitmap? = BitmapUtils.decodeBitmap(file.path, 1f)
            if (bitmap == null) {
                file.delete()
                Maybe.empty()
            } else Maybe.just(bitmap)
        }
}
