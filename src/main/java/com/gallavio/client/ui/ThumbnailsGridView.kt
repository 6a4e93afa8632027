package com.gallavio.client.ui

/** A grid of item thumbnails. */
class ThumbnailsGridView {
    enum class LayoutType { List, Mosaic }
}
