// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

/** Collects the narration text of a widget. */
public interface NarrationElementOutput {
    void add(Component text);
}
