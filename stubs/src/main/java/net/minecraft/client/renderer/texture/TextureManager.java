// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Textures by id: registered dynamic ones, else read once from the resources; an id with no
 * readable image gets the missing-texture pattern (magenta and black squares).
 */
public class TextureManager {
    private final ResourceManager resources;
    private final Map<ResourceLocation, AbstractTexture> byId = new HashMap<>();
    private BufferedImage missing;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    public void register(ResourceLocation id, AbstractTexture texture) {
        AbstractTexture old = byId.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation id) {
        return byId.computeIfAbsent(id, this::load);
    }

    public BufferedImage getImage(ResourceLocation id) {
        AbstractTexture t = getTexture(id);
        return t == null ? missing() : t.image();
    }

    private AbstractTexture load(ResourceLocation id) {
        Optional<Resource> res = resources.getResource(id);
        if (res.isPresent()) {
            try (InputStream in = res.get().open()) {
                return new DynamicTexture(NativeImage.read(in));
            } catch (Exception e) {
                // falls through to the missing texture
            }
        }
        BufferedImage img = missing();
        return new AbstractTexture() {
            @Override
            public BufferedImage image() {
                return img;
            }
        };
    }

    private BufferedImage missing() {
        if (missing == null) {
            missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < 16; y++)
                for (int x = 0; x < 16; x++)
                    missing.setRGB(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
        }
        return missing;
    }
}
