// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
