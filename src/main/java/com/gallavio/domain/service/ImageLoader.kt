package com.gallavio.domain.service

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Maybe
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Callable

/**
 * Loads images from the network.
 */
class ImageLoader {

    /**
     * The image at the URL, fetched on the io scheduler; empty when the answer is not an image.
     */
    fun load(url: String, options: ImageLoaderOptions): Maybe<Bitmap> =
        Maybe.defer(Callable<Maybe<Bitmap>> {
            val bitmap: Bitmap? = download(url)
            if (bitmap == null) Maybe.empty() else Maybe.just(bitmap)
        })
            .subscribeOn(Schedulers.io())

    private fun download(url: String): Bitmap? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            return connection.inputStream.use { input -> BitmapFactory.decodeStream(input) }
        } finally {
            connection.disconnect()
        }
    }
}
