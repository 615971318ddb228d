// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/** Where a command source's feedback goes: a player's chat or the console. */
public interface CommandSource {
    void sendSystemMessage(Component message);
}
