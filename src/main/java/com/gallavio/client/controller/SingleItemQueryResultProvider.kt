/*
 * Queries a table for exactly the row whose id matches itemId, through the table's own id filter.
 */
package com.gallavio.client.controller

import com.gallavio.client.storage.Table

/** A query of one item. */
class SingleItemQueryResultProvider(itemId: Long, mediaTypeId: Int) : AndroidQueryResultProvider(mediaTypeId, itemId) {

    override fun query(table: Table) = table.query(*table.createIdFilter(itemId!!))
}
