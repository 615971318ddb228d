// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api.client.icon;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

/** Something shown at a world position on the maps. */
public interface MapIcon {
    Vec3 getPos(float partialTick);

    boolean isVisible(MapType mapType, double distanceToPlayer, boolean outsideVisibleArea);

    void draw(MapType mapType, GuiGraphics graphics, int x, int y, int w, int h, boolean outsideVisibleArea, int iconAlpha);

    void addTooltip(TooltipList list);

    boolean onMousePressed(BaseScreen screen, MouseButton button);

    boolean onKeyPressed(BaseScreen screen, Key key);
}
