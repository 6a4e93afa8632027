/*
 * Smart values compare equal by their size; All and None are single objects.
 */
package com.gallavio.client.source.scanner

/**
 * Which of the device's media an import takes: a smart choice up to a size, all of it, or none.
 */
sealed class ImportMode {
    data class Smart(val size: Long) : ImportMode()

    object All : ImportMode()

    object None : ImportMode()
}
