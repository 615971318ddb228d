// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

/** Client settings: F1 hides the GUI; the key mappings the game listens to. */
public class Options {
    public boolean hideGui;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}
