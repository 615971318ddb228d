// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.minimap;

import dev.ftb.mods.ftbchunks.api.client.icon.MapType;
import dev.ftb.mods.ftbchunks.client.map.MapView;
import dev.ftb.mods.ftbchunks.client.minimap.components.ZoneInfoComponent;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** The minimap in the top-right corner of the HUD, with the zone name under it. */
public final class MinimapRenderer {
    private static final int SIZE = 80;
    private static final ZoneInfoComponent ZONE_INFO = new ZoneInfoComponent();

    private MinimapRenderer() {
    }

    public static void render(GuiGraphics graphics) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui) return;
        int x = mc.getWindow().getGuiScaledWidth() - SIZE - 4;
        int y = 4;
        graphics.fill(x - 1, y - 1, x + SIZE + 1, y + SIZE + 1, 0xFF000000);
        new MapView(mc.level.dimension(), x, y, SIZE, SIZE, mc.player.getX(), mc.player.getZ(), 0.5)
                .draw(graphics, MapType.MINIMAP);
        ZONE_INFO.render(graphics, mc.font, x, y + SIZE + 3, SIZE);
    }
}
