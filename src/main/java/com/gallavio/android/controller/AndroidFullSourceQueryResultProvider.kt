package com.gallavio.android.controller

import com.gallavio.client.controller.QueryResultHolder
import com.gallavio.client.controller.ThumbnailsGridViewController
import com.gallavio.client.source.QueryFilter

/**
 * A query of all the items of a media type, in the given order, starting at the initial item and
 * narrowed by the filter when one is set.
 */
class AndroidFullSourceQueryResultProvider(
    val mediaTypeId: Int,
    val multiSelect: Boolean,
    val order: ThumbnailsGridViewController.ViewOrder
) : QueryResultHolder {

    private var initialItemId: Long? = null
    private var filter: QueryFilter? = null

    fun setInitialItemId(itemId: Long) {
        initialItemId = itemId
    }

    fun setFilter(filter: QueryFilter) {
        this.filter = filter
    }
}
