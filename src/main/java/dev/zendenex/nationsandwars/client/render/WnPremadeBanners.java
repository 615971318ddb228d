package dev.zendenex.nationsandwars.client.render;

import dev.zendenex.nationsandwars.nation.Nation;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Premade banner designs: five spritesheets under
 * {@code assets/nationsandwars/textures/gui/banner/premade/}
 * ({@code banners1}, {@code banners2}, {@code realcountries}, {@code realcountries2},
 * {@code simpleflags}), each a JSON atlas plus a PNG whose 16x32 frames are
 * banner designs. Lazily loaded once from the resource manager and cached.
 *
 * <p>The PNG for each sheet is resolved as {@code <sheet>.png} next to its JSON.
 */
public final class WnPremadeBanners {

    private WnPremadeBanners() {}

    /**
     * One premade design: {@code sheet} is the spritesheet it came from (e.g.
     * {@code "banners1"}), {@code spriteName} its frame key in the atlas,
     * {@code displayName} the sprite name with any trailing {@code .png}
     * stripped for UI labels, and {@code pixels} a 16x32 (=512-entry) pixel
     * array in the renderer's format.
     */
    public record Design(String sheet, String spriteName, String displayName, int[] pixels) {}

    /** The five sheets {@link #all()} loads, in listing order. */
    private static final String[] SHEET_KEYS =
            {"banners1", "banners2", "realcountries", "realcountries2", "simpleflags"};

    private static List<Design> cache;

    /**
     * Every premade design across all five sheets, loaded once and cached.
     * A sheet that fails to parse or open is skipped, so a broken sheet
     * degrades to the others rather than an empty list.
     */
    public static synchronized List<Design> all() {
        // Synchronized so that concurrent first callers trigger only one load. load() never
        // returns null, so the result is cached for good, even when it is empty because every
        // sheet failed. Every caller gets the same mutable list.
        if (cache == null) cache = load();
        return cache;
    }

    private static List<Design> load() {
        List<Design> out = new ArrayList<>();
        // Designs are listed sheet by sheet in SHEET_KEYS order. Within a sheet, they follow the
        // atlas's frame order.
        for (String sheetKey : SHEET_KEYS) {
            try {
                out.addAll(loadSheet(sheetKey));
            } catch (Exception e) {
                // Skip a broken sheet; the others still load.
            }
        }
        return out;
    }

    private static List<Design> loadSheet(String sheetKey) throws Exception {
        ResourceLocation jsonLoc = ResourceLocation.fromNamespaceAndPath(
                "nationsandwars", "textures/gui/banner/premade/" + sheetKey + ".json");
        ResourceLocation pngLoc = ResourceLocation.fromNamespaceAndPath(
                "nationsandwars", "textures/gui/banner/premade/" + sheetKey + ".png");

        JsonObject root = readJson(jsonLoc);
        JsonObject frames = root.getAsJsonObject("frames");
        // The image is read after the JSON, so a JSON failure never leaves a NativeImage open. The
        // finally block closes it even if a frame throws.
        NativeImage sheetImage = readImage(pngLoc);
        try {
            List<Design> designs = new ArrayList<>();
            for (Map.Entry<String, JsonElement> entry : frames.entrySet()) {
                JsonObject frame = entry.getValue().getAsJsonObject().getAsJsonObject("frame");
                int x = frame.get("x").getAsInt();
                int y = frame.get("y").getAsInt();
                int w = frame.get("w").getAsInt();
                int h = frame.get("h").getAsInt();
                // Only 16x32 frames are banner designs; skip anything else.
                if (w != Nation.BANNER_WIDTH || h != Nation.BANNER_HEIGHT) continue;
                // 16 * 32 = 512, stored row-major. Pixel (px=3, py=2) lands at 2 * 16 + 3 = 35.
                int[] pixels = new int[Nation.BANNER_PIXEL_COUNT];
                for (int py = 0; py < h; py++) {
                    for (int px = 0; px < w; px++) {
                        pixels[py * w + px] = WnBannerRenderer.fromNativeImageFormat(
                                sheetImage.getPixelRGBA(x + px, y + py));
                    }
                }
                String spriteName = entry.getKey();
                // ".png" is 4 characters, so "flag.png" becomes "flag". Names without the suffix
                // pass through unchanged.
                String displayName = spriteName.endsWith(".png")
                        ? spriteName.substring(0, spriteName.length() - 4) : spriteName;
                designs.add(new Design(sheetKey, spriteName, displayName, pixels));
            }
            return designs;
        } finally {
            sheetImage.close();
        }
    }

    private static JsonObject readJson(ResourceLocation loc) throws Exception {
        Resource res = Minecraft.getInstance().getResourceManager().getResource(loc).orElseThrow();
        try (InputStream is = res.open()) {
            return JsonParser.parseReader(new InputStreamReader(is, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static NativeImage readImage(ResourceLocation loc) throws Exception {
        Resource res = Minecraft.getInstance().getResourceManager().getResource(loc).orElseThrow();
        try (InputStream is = res.open()) {
            return NativeImage.read(is);
        }
    }
}
