/*
 * Keeps an immutable snapshot of server features and version. The constructor copies the given set
 * into an unmodifiable EnumSet, so later changes to the caller's set do not show. isSupported is
 * then a plain membership test.
 */
package com.gallavio.client.controller;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import com.gallavio.util.Version;

/**
 * What the user's server can do, as its system information tells.
 */
public class ServerCaps {

    public enum Feature {
        POTD_PUSH_FROM_SERVER,
        PROFILE_FIELDS_API,
        EMAIL_VALIDATION,
        MONTAGE
    }

    private final Set<Feature> features;
    private final Version serverVersion;

    public ServerCaps(Set<Feature> features) {
        this(features, Version.parse(null));
    }

    public ServerCaps(Set<Feature> features, Version serverVersion) {
        this.serverVersion = serverVersion;
        // EnumSet.copyOf throws IllegalArgumentException on an empty collection that is not an
        // EnumSet, so an empty set takes the other branch.
        this.features = features.isEmpty()
                ? Collections.emptySet()
                : Collections.unmodifiableSet(EnumSet.copyOf(features));
    }

    /**
     * The capabilities the controller knows now; none until the server has told them.
     */
    public static ServerCaps from(Controller controller) {
        // Returns whatever the controller holds now, so there is no copy to keep in sync.
        return controller.getServerCaps();
    }

    public Version getServerVersion() {
        return serverVersion;
    }

    public boolean isSupported(Feature feature) {
        return features.contains(feature);
    }
}
