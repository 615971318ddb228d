/*
 * Wraps a non-null UUID identifying a war; random() mints one, and toString prints the bare UUID.
 */
package dev.zendenex.nationsandwars.war;

import java.util.Objects;
import java.util.UUID;

public record WarId(UUID value) {
    public WarId { Objects.requireNonNull(value); }
    public static WarId random() { return new WarId(UUID.randomUUID()); }
    @Override public String toString() { return value.toString(); }
}
