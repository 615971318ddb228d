// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.gui;

import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;
import dev.ftb.mods.ftbchunks.client.map.MapView;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;

/** The map area of the large map; it tracks the block under the mouse. */
public class RegionMapPanel extends Panel {
    LargeMapScreen largeMap;
    int blockX;
    int blockZ;
    private MapView view;

    public RegionMapPanel(LargeMapScreen largeMap) {
        super(largeMap);
        this.largeMap = largeMap;
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }

    private MapView view() {
        return new MapView(largeMap.currentDimension(), getX(), getY(), width, height,
                largeMap.centerX, largeMap.centerZ, largeMap.scale);
    }

    private void updateMouseBlock(MapView v) {
        blockX = v.blockX(getMouseX());
        blockZ = v.blockZ(getMouseY());
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        view = view();
        updateMouseBlock(view);
        view.draw(graphics, MapType.LARGE_MAP);
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!isMouseOver()) return false;
        updateMouseBlock(view != null ? view : view());
        if (view != null) {
            MapIcon icon = view.iconAt(getMouseX(), getMouseY());
            if (icon != null && icon.onMousePressed(getGui(), button)) return true;
        }
        if (button.isLeft()) {
            // Only the grab state changes here. This stub never moves centerX or centerZ while the
            // map is held, whereas the large map of FTB Chunks pans as it is dragged.
            largeMap.grabbed = 1;
            return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(MouseButton button) {
        largeMap.grabbed = 0;
    }

    /** Zooms in or out around the map centre. */
    @Override
    public boolean mouseScrolled(double amount) {
        if (!isMouseOver()) return false;
        if (amount > 0) largeMap.scale = Math.min(8, largeMap.scale * 2);
        else if (amount < 0) largeMap.scale = Math.max(0.25, largeMap.scale / 2);
        return true;
    }

    /** The icon under the mouse, else the team claiming the chunk under it. */
    @Override
    public void addMouseOverText(TooltipList list) {
        if (view == null) return;
        MapIcon icon = view.iconAt(getMouseX(), getMouseY());
        if (icon != null) {
            icon.addTooltip(list);
            return;
        }
        UUID owner = view.claims().getOwner(Math.floorDiv(blockX, 16), Math.floorDiv(blockZ, 16));
        if (owner != null) {
            FTBTeamsAPI.api().getManager().getTeamByID(owner).ifPresent(t -> list.add(t.getColoredName()));
        }
    }
}
