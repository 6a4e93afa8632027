/*
 * Query provider over one media type that passes null to its parent and answers with the table's
 * plain query. It exposes the multi-select flag and view order as read-only properties. The filter
 * field is marked transient, so it is left out when the object is serialized.
 */
package com.gallavio.android.controller

import com.gallavio.client.controller.AndroidQueryResultProvider
import com.gallavio.client.controller.ThumbnailsGridViewController
import com.gallavio.client.source.QueryFilter
import com.gallavio.client.storage.Table

/**
 * A query of all the items of a media type, in the order they came to the device, starting at the
 * item set with setItemId. The table holds no folders, so the filter narrows nothing yet.
 */
class AndroidFullSourceQueryResultProvider(
    mediaTypeId: Int,
    val multiSelect: Boolean,
    val order: ThumbnailsGridViewController.ViewOrder
) : AndroidQueryResultProvider(mediaTypeId, null) {

    @Transient
    private var filter: QueryFilter? = null

    fun setFilter(filter: QueryFilter) {
        this.filter = filter
    }

    override fun query(table: Table) = table.query()
}
