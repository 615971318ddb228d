package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory "who was physically present where" counter keyed by chunk, answering per-chunk
 * per-nation presence counts in O(1).
 *
 * <p>{@code dimension} is the dimension id as a string. Backed by a plain {@link HashMap}; not
 * thread-safe, the caller is responsible for serialising access.</p>
 */
public final class PresenceIndex {

    /**
     * Counts only grow. Nothing in this class lowers or clears them.
     */
    private final Map<ClaimKey, Map<NationId, Integer>> byChunk = new HashMap<>();

    public void add(String dimension, int chunkX, int chunkZ, NationId nation) {
        byChunk
                .computeIfAbsent(new ClaimKey(dimension, chunkX, chunkZ), key -> new HashMap<>())
                .merge(nation, 1, Integer::sum);
    }

    public int count(ClaimKey chunk, NationId nation) {
        Map<NationId, Integer> perNation = byChunk.get(chunk);
        // An unseen chunk or nation reads as 0, which the engine treats as no presence.
        if (perNation == null) return 0;
        return perNation.getOrDefault(nation, 0);
    }
}
