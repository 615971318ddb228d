// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.util.datafix;

public enum DataFixTypes {
    SAVED_DATA_COMMAND_STORAGE
}
