/*
 * Holds a count and a byte total; space() returns the total as it is.
 */
package com.gallavio.client.controller

/** Items of the device that space saving is about: how many, and their size in bytes. */
data class SpaceSaverInfo(val items: Int, val size: Long) {

    fun space(): Long = size
}
