// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.client;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftbchunks.client.minimap.MinimapRenderer;

import net.minecraft.client.Minecraft;

/** The claims mod's client side: the minimap on the HUD and the large map. */
public final class FTBChunksClient {
    private static boolean initialized;

    private FTBChunksClient() {
    }

    /** Puts the minimap on the HUD; once. */
    public static void init() {
        if (initialized) return;
        initialized = true;
        ClientGuiEvent.RENDER_HUD.register((graphics, delta) -> MinimapRenderer.render(graphics));
    }

    public static void openLargeMap() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.level != null) new LargeMapScreen().openGui();
    }
}
