package com.gallavio.client.source;

/** A label (album) of the user's items. */
public class Label {

    public enum Capability {
        REMOVE_ITEMS_FROM_LABEL
    }

    private final long id;
    private final String name;

    public Label(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSupported(Capability capability) {
        return false;
    }
}
