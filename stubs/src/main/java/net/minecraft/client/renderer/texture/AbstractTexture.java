// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;

/** A texture the GUI can draw: its current pixels as a java.awt image. */
public abstract class AbstractTexture implements AutoCloseable {
    public abstract BufferedImage image();

    @Override
    public void close() {
    }
}
