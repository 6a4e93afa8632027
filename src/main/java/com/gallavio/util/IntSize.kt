/*
 * An immutable width and height, read through accessor methods.
 */
package com.gallavio.util

class IntSize(private val width: Int, private val height: Int) {
    fun width() = width
    fun height() = height
}
