// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor COLOR_RED = new MapColor(0x993333);

    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
