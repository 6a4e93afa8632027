/*
 * Pairs a filter ID with a typed value and a changeable active flag. The ID and the value are
 * fixed at construction, and the flag starts false until setIsActive changes it.
 */
package com.gallavio.client.source.filters;

/**
 * A filter on what a view shows: its ID, its value and whether it is active.
 */
public class ViewFilter<T> {

    /**
     * Names one filter; registries keep their filters under it.
     */
    public static final class ID {
    }

    private final ID filterId;
    private final T filterValue;
    private boolean active;

    public ViewFilter(ID filterId, T filterValue) {
        this.filterId = filterId;
        this.filterValue = filterValue;
    }

    public ID getFilterId() {
        return filterId;
    }

    public T getFilterValue() {
        return filterValue;
    }

    public boolean isActive() {
        return active;
    }

    public void setIsActive(boolean active) {
        this.active = active;
    }
}
