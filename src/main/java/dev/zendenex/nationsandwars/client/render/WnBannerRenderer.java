package dev.zendenex.nationsandwars.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Turns banner pixel arrays (row-major ARGB, {@code width} columns) into GUI textures. One dynamic
 * texture is kept per key; it is uploaded again only when the pixels change.
 */
public final class WnBannerRenderer {

    private WnBannerRenderer() {}

    private static final class Entry {
        final ResourceLocation id;
        final DynamicTexture texture;
        int[] pixels;

        Entry(ResourceLocation id, DynamicTexture texture, int[] pixels) {
            this.id = id;
            this.texture = texture;
            this.pixels = pixels;
        }
    }

    private static final Map<String, Entry> CACHE = new HashMap<>();

    /**
     * The texture for these pixels under the given key. Called every frame, so an unchanged key and
     * unchanged pixels return the cached texture without any work.
     */
    public static ResourceLocation textureFor(String key, int[] pixels, int width, int height) {
        Entry e = CACHE.get(key);
        int w = e == null ? width : e.texture.getPixels().getWidth();
        int h = e == null ? height : e.texture.getPixels().getHeight();
        if (e != null && w == width && h == height && Arrays.equals(e.pixels, pixels)) return e.id;

        NativeImage img = new NativeImage(width, height, true);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                // Missing entries stay transparent.
                img.setPixelRGBA(x, y, i < pixels.length ? toNativeImageFormat(pixels[i]) : 0);
            }
        }
        if (e != null && w == width && h == height) {
            e.texture.setPixels(img);
            e.texture.upload();
            e.pixels = pixels.clone();
            return e.id;
        }
        ResourceLocation id = e != null ? e.id : ResourceLocation.fromNamespaceAndPath("nationsandwars", pathFor(key));
        DynamicTexture tex = new DynamicTexture(img);
        Minecraft.getInstance().getTextureManager().register(id, tex);
        CACHE.put(key, new Entry(id, tex, pixels.clone()));
        return id;
    }

    /** A fully transparent texture of the given size. */
    public static ResourceLocation blank(int width, int height) {
        return textureFor("blank/" + width + "x" + height, new int[width * height], width, height);
    }

    /** NativeImage's ABGR pixel to ARGB: red and blue trade places. */
    public static int fromNativeImageFormat(int nativePixel) {
        return swapRedBlue(nativePixel);
    }

    /** ARGB to NativeImage's ABGR; the inverse of {@link #fromNativeImageFormat}. */
    static int toNativeImageFormat(int argb) {
        return swapRedBlue(argb);
    }

    private static int swapRedBlue(int c) {
        return (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
    }

    /**
     * Keys may hold upper case, spaces and other characters a resource path refuses; those become
     * '_', and the key's hash keeps two keys that clean up alike apart.
     */
    private static String pathFor(String key) {
        String clean = key.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_");
        return "dynamic/banner/" + clean + "_" + Integer.toHexString(key.hashCode());
    }
}
