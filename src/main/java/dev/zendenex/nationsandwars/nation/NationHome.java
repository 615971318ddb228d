package dev.zendenex.nationsandwars.nation;

/** A nation's home point — a block position in a dimension. */
public record NationHome(String dimension, int blockX, int blockY, int blockZ) {
    public static NationHome of(String dimension, int x, int y, int z) {
        return new NationHome(dimension, x, y, z);
    }

    public int chunkX() {
        // floorDiv rounds toward negative infinity, so block -1 is in chunk -1 and block 17 in
        // chunk 1. Plain division would put -1 in chunk 0.
        return Math.floorDiv(blockX, 16);
    }

    public int chunkZ() {
        return Math.floorDiv(blockZ, 16);
    }
}
