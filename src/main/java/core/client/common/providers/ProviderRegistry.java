/*
 * Collects providers in a static copy-on-write list; register appends, so the same provider added
 * twice is held twice.
 */
package core.client.common.providers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The providers the platform registered.
 */
public final class ProviderRegistry {

    private static final List<Provider> providers = new CopyOnWriteArrayList<>();

    private ProviderRegistry() {
    }

    public static void register(Provider provider) {
        providers.add(provider);
    }
}
