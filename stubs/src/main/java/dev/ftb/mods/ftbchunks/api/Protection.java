// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

public enum Protection {
    EDIT_BLOCK
}
