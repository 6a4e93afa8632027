/*
 * Adds one details entry, naming the outside service, to items that came from it.
 */
package com.gallavio.client.source.external.origin

import com.gallavio.client.source.extension.ExtensionSource
import com.gallavio.client.source.external.ExternalService
import com.gallavio.client.storage.ItemRecord
import core.client.common.localization.Localization

/** The details of items that came from an outside service: the service they came from. */
class OriginExtensionSource(private val service: ExternalService) : ExtensionSource {
    /**
     * Both texts come from the localization. The value's key is "origin_" plus the service name,
     * for example "origin_x" for a service named x.
     */
    override fun getEntries(item: ItemRecord, format: String, loc: Localization) =
        listOf(ExtensionSource.Entry(loc.getString("item_details_origin"), loc.getString("origin_" + service.name)))
}
