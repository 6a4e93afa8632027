/*
 * Holds only the ViewOrder enum, whose single value orders by modification date.
 */
package com.gallavio.client.controller

/** The grid of a source's thumbnails. */
class ThumbnailsGridViewController {

    /** The order the grid's items are shown in. */
    enum class ViewOrder {
        BY_MODIFICATION_DATE
    }
}
