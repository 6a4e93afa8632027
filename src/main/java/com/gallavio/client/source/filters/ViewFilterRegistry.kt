/*
 * Holds view filters in a concurrent map keyed by filter ID. Registering a second filter with the
 * same ID replaces the first, and a null filter is ignored. Lookups cast to the caller's value
 * type.
 */
package com.gallavio.client.source.filters

import java.util.concurrent.ConcurrentHashMap

class ViewFilterRegistry {
    private val filters: ConcurrentHashMap<ViewFilter.ID, ViewFilter<*>> = ConcurrentHashMap()

    fun <FilterType> register(filter: ViewFilter<FilterType>?) {
        if (filter == null)
            return

        val id = filter.filterId
        filters[id] = filter
    }

    fun <FilterType> getFilter(id: ViewFilter.ID): ViewFilter<FilterType>? {
        return filters[id] as? ViewFilter<FilterType>
    }

    fun unregister(id: ViewFilter.ID)
    {
        filters.remove(id)
    }

    fun <FilterType> getFilterValue(id: ViewFilter.ID): FilterType?
    {
        val filter = getFilter<FilterType>(id)
        return filter?.filterValue
    }

    fun findActiveFilter(): ViewFilter<*>? {
        // ConcurrentHashMap iteration order is unspecified, so when several filters are active,
        // which one comes back is not fixed.
        return filters.values.firstOrNull { f -> f.isActive }
    }

    fun deactivateAll() {
        filters.values.forEach { f -> f.setIsActive(false) }
    }

    fun clear() {
        filters.clear()
    }
}
