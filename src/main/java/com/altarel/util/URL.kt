/*
 * Built only through fromPath, because the constructor is private; the path may be null.
 */
package com.altarel.util

/** Where a media item is; a file path for items on this device. */
class URL private constructor(val path: String?) {
    companion object {
        @JvmStatic
        fun fromPath(path: String?) = URL(path)
    }
}
