package dev.zendenex.nationsandwars.client.screen.widget;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Generic text-row scroll list — pass strings + colors, get back a dense
 * scrollable log with one 12px line per row.
 */
public final class TextLogListWidget extends WnScrollListWidget {

    private static final int ROW_H = 12;

    /** A single log row: text + text color. */
    public record Row(String text, int color) {}

    private final List<Row> rows;

    public TextLogListWidget(int width, int height, int x, int y, List<Row> rows) {
        super(width, height, x, y, ROW_H);
        // The list is kept as passed and itemCount reads it every frame, so the caller's later
        // changes to it show up.
        this.rows = rows;
    }

    @Override protected int itemCount() { return rows.size(); }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w, int mouseX, int mouseY) {
        Row row = rows.get(index);
        // Text is not truncated. A long line is cut only by the base's scissor at the widget edge.
        gfx.drawString(font, row.text(), x + 2, y + 2, row.color(), false);
    }

    /** Default text color for a {@link Row}. */
    public static int neutralColor() { return 0xFF94A0B0; }
}
