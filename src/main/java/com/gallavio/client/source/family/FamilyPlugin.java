/*
 * Collects the item view, header view and activity classes through setters. Each field keeps the
 * last value set, so a later call replaces an earlier one.
 */
package com.gallavio.client.source.family;

/**
 * The family space's source plugin, with the classes that show it.
 */
public class FamilyPlugin {

    private Class<?> itemViewClass;
    private Class<?> headerViewClass;
    private Class<?> activityClass;

    public void setItemViewClass(Class<?> itemViewClass) {
        this.itemViewClass = itemViewClass;
    }

    public void setHeaderViewClass(Class<?> headerViewClass) {
        this.headerViewClass = headerViewClass;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }
}
