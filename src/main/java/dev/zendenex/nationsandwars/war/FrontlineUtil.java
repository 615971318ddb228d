package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;

/**
 * Pure utility for querying frontline adjacency between chunks.
 */
public final class FrontlineUtil {

    private FrontlineUtil() {}

    /**
     * Offsets are {dx, dz} for the four cardinal neighbours only. Diagonal chunks are never
     * checked.
     */
    private static final int[][] NEIGHBORS = {{1,0},{-1,0},{0,1},{0,-1}};

    /**
     * Returns true if the given chunk is cardinally adjacent to at least one
     * chunk owned by the given nation.
     */
    public static boolean isAdjacentToOwnedBy(ClaimStore claims, ClaimKey chunk, NationId nation) {
        for (int[] offset : NEIGHBORS) {
            ClaimKey neighbor = ClaimKey.of(chunk.dimension(), chunk.chunkX() + offset[0], chunk.chunkZ() + offset[1]);
            // An unclaimed neighbour gives an empty owner and counts as not owned.
            if (claims.owner(neighbor).map(owner -> owner.equals(nation)).orElse(false)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if two chunks are cardinally adjacent (not diagonal).
     */
    public static boolean areAdjacent(ClaimKey a, ClaimKey b) {
        // Chunks in different dimensions are never adjacent, even at equal coordinates.
        if (!a.dimension().equals(b.dimension())) return false;
        // For example, (3,4) and (4,5) give dx + dz = 2, which is diagonal and so not adjacent.
        int dx = Math.abs(a.chunkX() - b.chunkX());
        int dz = Math.abs(a.chunkZ() - b.chunkZ());
        return dx + dz == 1; // Manhattan distance exactly 1 = orthogonal neighbors
    }
}
