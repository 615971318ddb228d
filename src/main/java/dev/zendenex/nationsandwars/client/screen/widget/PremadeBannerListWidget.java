package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.render.WnBannerRenderer;
import dev.zendenex.nationsandwars.client.render.WnPremadeBanners;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.Nation;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Grid of pre-made banner cards for the appearance picker.
 * Each card is a 38x70 cell showing a 32x64 upscaled render of the banner.
 * Flat in-app scroll over all designs, no pagination. The list
 * recomputes its column count from {@code width} so the parent panel can resize
 * the widget without rebuilding the children.
 *
 * <p>Click invokes {@code onPick.accept(design)}.
 */
public final class PremadeBannerListWidget extends WnScrollListWidget {

    private static final int CELL_W = 38;
    private static final int CELL_H = 70;

    private final List<WnPremadeBanners.Design> designs;
    private final Consumer<WnPremadeBanners.Design> onPick;

    public PremadeBannerListWidget(int width, int height, int x, int y,
                                   List<WnPremadeBanners.Design> designs,
                                   Consumer<WnPremadeBanners.Design> onPick) {
        // Each scroll "item" is one row of cards, so the row height is the cell height.
        super(width, height, x, y, CELL_H);
        this.designs = designs;
        this.onPick = onPick;
    }

    /** Cards per row that fit in {@code w} pixels. Always {@code >= 1}. */
    private int columns(int w) {
        // At least one column, so itemCount and mouseClicked never divide by zero when the widget
        // is narrower than one cell.
        return Math.max(1, w / CELL_W);
    }

    @Override
    protected int itemCount() {
        int cols = columns(width - rowInset());
        // Ceiling division; e.g. 10 designs in 4 columns give 3 rows, the last only half full.
        return (designs.size() + cols - 1) / cols;
    }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int rowIndex, int x, int y, int w,
                             int mouseX, int mouseY) {
        int cols = columns(w);
        int firstIndex = rowIndex * cols;
        for (int col = 0; col < cols; col++) {
            int idx = firstIndex + col;
            if (idx >= designs.size()) {
                // Only the final row can be partial.
                break;
            }
            WnPremadeBanners.Design design = designs.get(idx);
            int cx = x + col * CELL_W;
            int cy = y;
            // The hover area excludes the last 4px of each cell, the gap between cards.
            boolean hovering = mouseX >= cx && mouseX < cx + CELL_W - 4
                    && mouseY >= cy && mouseY < cy + CELL_H - 4;
            // The texture is keyed by sheet + sprite name.
            ResourceLocation tex = WnBannerRenderer.textureFor(
                    "premade/" + design.sheet() + "/" + design.spriteName(),
                    design.pixels(),
                    Nation.BANNER_WIDTH, Nation.BANNER_HEIGHT);
            // 2x scale: 16x32 -> 32x64 inside the 38x70 cell. Centred horizontally.
            int iconX = cx + 3;
            int iconY = cy + 3;
            int iconW = 32;
            int iconH = 64;
            // A 16x32 source drawn at 32x64 starts 3px inside the 38px cell: 3 + 32 + 3.
            gfx.blit(tex, iconX, iconY, 0f, 0f, iconW, iconH, iconW, iconH);
            // Border: stronger on hover so the cell visibly highlights.
            WnUI.stroke(gfx, iconX, iconY, iconW, iconH,
                    hovering ? 0xFF5A90E0 : 0xFF2E3744);
        }
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || onPick == null) return false;
        if (!isMouseOver(mx, my)) return false;
        // Must match the column count renderRow uses, or clicks map to the wrong design.
        int cols = columns(width - rowInset());
        int row = startIdx() + (int) ((my - getY()) / CELL_H);
        int col = (int) ((mx - getX()) / CELL_W);
        // Rejects clicks in the leftover strip right of the last full column.
        if (col < 0 || col >= cols) return false;
        int idx = row * cols + col;
        // Rejects empty slots in a partial last row.
        if (idx < 0 || idx >= designs.size()) return false;
        onPick.accept(designs.get(idx));
        return true;
    }
}
