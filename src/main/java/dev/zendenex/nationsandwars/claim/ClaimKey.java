package dev.zendenex.nationsandwars.claim;

import java.util.Objects;

/**
 * Identifies a chunk by dimension name and chunk coordinates.
 */
public record ClaimKey(String dimension, int chunkX, int chunkZ) {

    public ClaimKey {
        // Rejects a null dimension so map lookups by key never hold one. Chunk coordinates are not
        // range-checked.
        Objects.requireNonNull(dimension);
    }

    public static ClaimKey of(String dimension, int chunkX, int chunkZ) {
        return new ClaimKey(dimension, chunkX, chunkZ);
    }
}
