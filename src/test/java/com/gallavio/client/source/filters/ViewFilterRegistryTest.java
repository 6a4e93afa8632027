/*
 * Walks a ViewFilterRegistry through its life: two filters registered under their own IDs, lookup
 * of the one active filter and of a value by ID, then deactivation, removal of one filter and
 * clearing of the rest.
 */
package com.gallavio.client.source.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ViewFilterRegistryTest {

    @Test
    public void registersFindsTheActiveOneDeactivatesUnregistersAndClears() {
        ViewFilter.ID byType = new ViewFilter.ID();
        ViewFilter.ID byYear = new ViewFilter.ID();
        ViewFilter<String> type = new ViewFilter<>(byType, "photos");
        ViewFilter<Integer> year = new ViewFilter<>(byYear, 2023);
        // Only year is active, so findActiveFilter must return it rather than type.
        year.setIsActive(true);
        ViewFilterRegistry registry = new ViewFilterRegistry();
        registry.register(type);
        registry.register(year);

        assertSame(year, registry.findActiveFilter());
        assertEquals("photos", registry.<String>getFilterValue(byType));
        registry.deactivateAll();
        assertNull(registry.findActiveFilter());
        registry.unregister(byType);
        assertNull(registry.getFilter(byType));
        assertSame(year, registry.getFilter(byYear));
        registry.clear();
        assertNull(registry.getFilter(byYear));
    }
}
