// Stand-in for Brigadier (not served here), written from this mod's calls.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
