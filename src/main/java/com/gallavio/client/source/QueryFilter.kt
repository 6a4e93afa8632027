/*
 * A serializable filter with one optional parent folder; withParentFolder sets it and returns the
 * same instance for chaining.
 */
package com.gallavio.client.source

import java.io.Serializable

/** Narrows a query of items; here, to the items of one parent folder. */
class QueryFilter : Serializable {

    var parentFolder: String? = null
        private set

    fun withParentFolder(folderId: String): QueryFilter = apply { parentFolder = folderId }
}
