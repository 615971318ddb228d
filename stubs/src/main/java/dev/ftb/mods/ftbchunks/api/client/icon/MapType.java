// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api.client.icon;

/** Where a map icon is drawn. */
public enum MapType {
    WORLD_ICON, LARGE_MAP, MINIMAP;

    public boolean isWorldIcon() {
        return this == WORLD_ICON;
    }

    public boolean isMinimap() {
        return this == MINIMAP;
    }
}
