// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.nbt;

public interface NumericTag extends Tag {
    Number getAsNumber();
}
