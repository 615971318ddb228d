// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A top-down view of one dimension in a screen rectangle: the centre block sits in the middle and
 * each block takes {@code scale} pixels. Draws ground, claims, icons and the local player.
 */
public class MapView {
    public final ResourceKey<Level> dimension;
    public final int x;
    public final int y;
    public final int w;
    public final int h;
    public final double centerX;
    public final double centerZ;
    public final double scale;
    private final List<PlacedIcon> placed = new ArrayList<>();
    private RenderMapImageTask claims;

    public MapView(ResourceKey<Level> dimension, int x, int y, int w, int h, double centerX, double centerZ, double scale) {
        this.dimension = dimension;
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
    }

    public int screenX(double blockX) {
        return x + w / 2 + (int) Math.floor((blockX - centerX) * scale);
    }

    public int screenY(double blockZ) {
        return y + h / 2 + (int) Math.floor((blockZ - centerZ) * scale);
    }

    public int blockX(int sx) {
        return (int) Math.floor(centerX + (sx - x - w / 2) / scale);
    }

    public int blockZ(int sy) {
        return (int) Math.floor(centerZ + (sy - y - h / 2) / scale);
    }

    public RenderMapImageTask claims() {
        return claims;
    }

    public void draw(GuiGraphics g, MapType type) {
        int minCX = Math.floorDiv(blockX(x), 16);
        int minCZ = Math.floorDiv(blockZ(y), 16);
        int maxCX = Math.floorDiv(blockX(x + w), 16);
        int maxCZ = Math.floorDiv(blockZ(y + h), 16);
        claims = new RenderMapImageTask(dimension, minCX, minCZ, maxCX - minCX + 1, maxCZ - minCZ + 1);
        claims.runMapTask();

        g.enableScissor(x, y, x + w, y + h);
        // The ground is one flat colour in this stub, whereas the FTB Chunks map draws the terrain
        // colours it has recorded for each explored block.
        g.fill(x, y, x + w, y + h, 0xFF3F5A2C);
        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                int x1 = screenX(cx * 16), y1 = screenY(cz * 16), x2 = screenX(cx * 16 + 16), y2 = screenY(cz * 16 + 16);
                g.fill(x1, y1, x2, y1 + 1, 0x22000000);
                g.fill(x1, y1, x1 + 1, y2, 0x22000000);
                int c = claims.getColor(cx, cz);
                if (c == 0) continue;
                g.fill(x1, y1, x2, y2, 0x88000000 | (c & 0xFFFFFF));
                if (claims.getColor(cx, cz - 1) != c) g.fill(x1, y1, x2, y1 + 1, c);
                if (claims.getColor(cx, cz + 1) != c) g.fill(x1, y2 - 1, x2, y2, c);
                if (claims.getColor(cx - 1, cz) != c) g.fill(x1, y1, x1 + 1, y2, c);
                if (claims.getColor(cx + 1, cz) != c) g.fill(x2 - 1, y1, x2, y2, c);
            }
        }

        Minecraft mc = Minecraft.getInstance();
        int size = type == MapType.MINIMAP ? 6 : 12;
        placed.clear();
        for (MapIcon icon : MapIconEvent.collect(dimension, type)) {
            Vec3 pos = icon.getPos(1f);
            double dist = mc.player == null ? 0 : Math.hypot(pos.x - mc.player.getX(), pos.z - mc.player.getZ());
            int sx = screenX(pos.x), sy = screenY(pos.z);
            boolean outside = sx < x || sy < y || sx >= x + w || sy >= y + h;
            if (outside || !icon.isVisible(type, dist, false)) continue;
            icon.draw(type, g, sx - size / 2, sy - size / 2, size, size, false, 255);
            placed.add(new PlacedIcon(icon, sx - size / 2, sy - size / 2, size));
        }
        if (mc.player != null && mc.level != null && mc.level.dimension().equals(dimension)) {
            int px = screenX(mc.player.getX()), pz = screenY(mc.player.getZ());
            g.fill(px - 2, pz - 2, px + 3, pz + 3, 0xFF000000);
            g.fill(px - 1, pz - 1, px + 2, pz + 2, 0xFFFFFFFF);
        }
        g.disableScissor();
    }

    /** The icon drawn under the given screen point, or null. */
    public MapIcon iconAt(int sx, int sy) {
        for (int i = placed.size() - 1; i >= 0; i--) {
            PlacedIcon p = placed.get(i);
            if (sx >= p.x && sy >= p.y && sx < p.x + p.size && sy < p.y + p.size) return p.icon;
        }
        return null;
    }

    private record PlacedIcon(MapIcon icon, int x, int y, int size) {
    }
}
