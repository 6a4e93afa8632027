/*
 * The constructor is private, so the shared NO_OPTIONS instance returned by noOptions is the only
 * value callers can obtain.
 */
package com.gallavio.domain.service

/**
 * How ImageLoader should load an image.
 */
class ImageLoaderOptions private constructor() {

    companion object {
        private val NO_OPTIONS = ImageLoaderOptions()

        /** Load the image as it is. */
        @JvmStatic
        fun noOptions(): ImageLoaderOptions = NO_OPTIONS
    }
}
