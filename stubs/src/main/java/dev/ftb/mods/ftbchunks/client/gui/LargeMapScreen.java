// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Theme;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * The full-window claims map of the player's dimension, centred on the player. A left press on
 * the map grabs it (grab state 1 until released).
 */
public class LargeMapScreen extends BaseScreen {
    private static final Theme MAP_THEME = new Theme();

    /** 0 = idle, 1 = the map was pressed and is held. */
    int grabbed;
    private final ResourceKey<Level> dimension;
    double centerX;
    double centerZ;
    double scale = 1.0;
    private RegionMapPanel regionPanel;

    public LargeMapScreen() {
        Minecraft mc = Minecraft.getInstance();
        dimension = mc.level.dimension();
        centerX = mc.player.getX();
        centerZ = mc.player.getZ();
    }

    @Override
    public Component getTitle() {
        return Component.literal("Map");
    }

    public ResourceKey<Level> currentDimension() {
        return dimension;
    }

    @Override
    public Theme getTheme() {
        return MAP_THEME;
    }

    @Override
    public boolean onInit() {
        setSize(getWindow().getGuiScaledWidth(), getWindow().getGuiScaledHeight());
        return true;
    }

    @Override
    public void addWidgets() {
        regionPanel = new RegionMapPanel(this);
        add(regionPanel);
    }

    @Override
    public void alignWidgets() {
        regionPanel.setPosAndSize(0, 16, width, height - 16);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawPanelBackground(graphics, x, y, w, 16);
        String info = dimension.location().toString();
        if (regionPanel.isMouseOver()) info += "   " + regionPanel.blockX + ", " + regionPanel.blockZ;
        theme.drawString(graphics, Component.literal(info), x + 4, y + 4, 0xFFFFFFFF);
    }
}
