// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.gui.narration;

/** Something a screen reader could describe. */
public interface NarratableEntry {
    void updateNarration(NarrationElementOutput output);
}
