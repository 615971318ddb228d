package dev.zendenex.nationsandwars.nation;

import java.util.Objects;
import java.util.UUID;

/**
 * Stable identifier for a nation. It is the same UUID as the nation's team.
 */
public record NationId(UUID value) {
    public NationId {
        // Null is rejected, so every id wraps a UUID.
        Objects.requireNonNull(value);
    }

    public static NationId random() {
        return new NationId(UUID.randomUUID());
    }

    public static NationId of(UUID value) {
        return new NationId(value);
    }

    @Override
    public String toString() {
        // Prints the bare UUID: saved data reads it back with UUID.fromString.
        return value.toString();
    }
}
