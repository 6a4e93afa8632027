/*
 * Gives the bare file name: "/pics/trip.day1.jpg" becomes "trip.day1", since only the part after
 * the last dot is cut.
 */
package com.altarel.util

import java.io.File

object FileUtils {
    /** The file name of the path without its folders and extension. */
    @JvmStatic
    fun getBaseName(path: String): String = File(path).nameWithoutExtension
}
