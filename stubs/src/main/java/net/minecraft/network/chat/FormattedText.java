// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
