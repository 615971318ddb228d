package dev.zendenex.nationsandwars.client.screen.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Base class for dense, scrollable fixed-height row lists.
 *
 * <p>Subclasses implement {@link #renderRow(GuiGraphics, Font, int, int, int, int, int, int)}
 * — hover state, border, content layout are per-row, and the visible
 * window, clipping and scrollbar are handled by the base.
 * The widget is screen-coordinate dumb (no auto-centering); position
 * controls are {@code setX} / {@code setY} exposed by {@link AbstractWidget}.</p>
 */
public abstract class WnScrollListWidget extends AbstractWidget {

    /** Pixel height of a single row in this list. Drives the
     *  visible-row count. */
    private final int rowHeight;

    /** Starting index of the first visible row. Clamped to
     *  {@code [0, maxOffset()]} on every scroll; readers go through
     *  {@link #startIdx()}. */
    protected int scrollOffset = 0;

    protected WnScrollListWidget(int width, int height, int x, int y, int rowHeight) {
        // Empty message, since these lists have no title or narration text.
        super(x, y, width, height, Component.empty());
        this.rowHeight = rowHeight;
    }

    /** Total number of rows this list offers. May be {@code 0}
     *  (renders nothing — subclasses that want an "empty state" message
     *  must check this before delegating). */
    protected abstract int itemCount();

    /** Render a single row at the given pixel coords. Subclasses do the
     *  background + content, the base only handles the slicing. */
    protected abstract void renderRow(GuiGraphics gfx, Font font, int index, int x, int y,
                                      int width, int mouseX, int mouseY);

    /** Horizontal inset subtracted from the widget width for each row,
     *  leaving room for the scrollbar drawn down the right edge. */
    protected int rowInset() { return 6; }

    protected final int rowHeight() {
        return rowHeight;
    }

    /** Number of whole rows that fit in the widget's height, at least one. */
    protected final int maxVisible() {
        // Example: height 100 with 16 px rows gives 6. A widget shorter than one row still reports
        // 1.
        return Math.max(1, height / rowHeight);
    }

    /** Largest valid scroll offset. */
    protected final int maxOffset() {
        // Example: 10 items with 6 visible gives a maximum offset of 4. It is 0 when everything
        // fits.
        return Math.max(0, itemCount() - maxVisible());
    }

    /** Current starting index. Used by subclasses that do their own
     *  per-row hit testing in {@code mouseClicked}. */
    protected final int startIdx() {
        // Clamped again on read because itemCount can shrink after the last scroll and leave
        // scrollOffset past the end.
        return Math.max(0, Math.min(scrollOffset, maxOffset()));
    }

    public final boolean isEmpty() { return itemCount() == 0; }

    public void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        Font font = Minecraft.getInstance().font;
        int start = startIdx();
        int visible = maxVisible();
        int count = itemCount();
        // Clip the row region to the widget's bounds so the last row
        // doesn't bleed past the panel edge into a sibling.
        gfx.enableScissor(getX(), getY(), getX() + width, getY() + height);
        int rowW = width - rowInset();
        // One row beyond the whole-row count is drawn so a partial row fills the leftover height.
        // The scissor trims it.
        for (int i = start; i < Math.min(start + visible + 1, count); i++) {
            int rowTop = getY() + (i - start) * rowHeight;
            renderRow(gfx, font, i, getX(), rowTop, rowW, mouseX, mouseY);
        }
        gfx.disableScissor();
        // Scrollbar: a dim track along the right edge + a lighter thumb,
        // shown only when there's actually something to scroll.
        if (count > visible) {
            int maxOff = maxOffset();
            // The thumb is at least 10 px. Example: height 100, 6 visible of 10 gives 60 px.
            int thumbH = Math.max(10, height * visible / count);
            // Example: offset 2 of max 4 puts the thumb (100 − 60) × 2 / 4 = 20 px down. When this
            // branch runs maxOff is already at least 1.
            int thumbY = getY() + (height - thumbH) * start / Math.max(1, maxOff);
            // The 2 px bar at width − 4 sits inside the default 6 px row inset, so it clears row
            // content.
            int barX = getX() + width - 4;
            gfx.fill(barX, getY(), barX + 2, getY() + height, 0x44FFFFFF);
            gfx.fill(barX, thumbY, barX + 2, thumbY + thumbH, 0xAAFFFFFF);
        }
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        return doScroll(amount);
    }

    /** Variant with separate horizontal and vertical amounts; only the
     *  vertical amount scrolls the list. */
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        return doScroll(sy);
    }

    private boolean doScroll(double amount) {
        // Scroll-down (negative amount in MC's convention) advances
        // the offset; clamp so we never overshoot either end.
        scrollOffset = Math.max(0, Math.min(maxOffset(), scrollOffset - (int) Math.signum(amount)));
        // The scroll is reported as handled even when already at either end.
        return true;
    }

    protected void updateWidgetNarration(NarrationElementOutput out) {
        // No narration for these lists.
    }
}
