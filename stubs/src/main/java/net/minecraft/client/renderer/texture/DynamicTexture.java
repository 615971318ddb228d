// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;

/** A texture made from a NativeImage in memory; {@link #upload()} publishes changed pixels. */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;
    private BufferedImage uploaded;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
        upload();
    }

    public NativeImage getPixels() {
        return pixels;
    }

    public void setPixels(NativeImage pixels) {
        if (this.pixels != null) this.pixels.close();
        this.pixels = pixels;
    }

    public void upload() {
        uploaded = pixels.toBufferedImage();
    }

    @Override
    public BufferedImage image() {
        return uploaded;
    }

    @Override
    public void close() {
        if (pixels != null) pixels.close();
        pixels = null;
    }
}
