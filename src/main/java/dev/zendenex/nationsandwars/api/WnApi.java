package dev.zendenex.nationsandwars.api;

import java.util.Optional;

/**
 * Service locator for the public {@link WarringNationsAPI}.
 */
public final class WnApi {

    /**
     * Volatile so an install on one thread is seen by get() on other threads without locking.
     */
    private static volatile WarringNationsAPI instance;

    private WnApi() {}

    public static Optional<WarringNationsAPI> get() {
        return Optional.ofNullable(instance);
    }

    /** Installs the implementation returned by {@link #get()}. */
    public static void install(WarringNationsAPI api) {
        // Passing null uninstalls the API, and get() then returns empty.
        instance = api;
    }
}
