package dev.zendenex.nationsandwars.nation;

import java.util.Objects;
import java.util.UUID;

/**
 * Stable identifier for a nation-custom role, backed by a UUID so a rename never
 * invalidates references to the role.
 */
public record NationRoleId(UUID value) {
    public NationRoleId {
        // Null is rejected, so every id wraps a UUID.
        Objects.requireNonNull(value);
    }

    public static NationRoleId random() {
        return new NationRoleId(UUID.randomUUID());
    }

    public static NationRoleId of(UUID value) {
        return new NationRoleId(value);
    }

    @Override
    public String toString() {
        // Prints the bare UUID instead of the record form "NationRoleId[value=...]".
        return value.toString();
    }
}
