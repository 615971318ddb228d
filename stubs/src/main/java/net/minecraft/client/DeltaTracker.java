// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client;

/** Time between game ticks seen by a frame. */
public interface DeltaTracker {
    DeltaTracker ONE = partialTickFrozen -> 1.0f;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
