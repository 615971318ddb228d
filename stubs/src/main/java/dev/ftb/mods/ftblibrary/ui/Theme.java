// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Color4I;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** How the library draws its panels, widgets and text; a mod may override any part. */
public class Theme {
    public Color4I getContentColor(WidgetType type) {
        return switch (type) {
            case MOUSE_OVER -> Color4I.rgba(0xFFFFFFA0);
            case DISABLED -> Color4I.rgba(0xFF777777);
            default -> Color4I.rgba(0xFFFFFFFF);
        };
    }

    public Color4I getInvertedContentColor() {
        return Color4I.rgba(0xFF000000);
    }

    /**
     * Flat colour fills here and in the other draw methods replace the library's textured theme
     * drawing, so the areas match but the look differs.
     */
    public void drawGui(GuiGraphics g, int x, int y, int w, int h, WidgetType type) {
        g.fill(x, y, x + w, y + h, 0xFFC6C6C6);
        outline(g, x, y, w, h, 0xFF373737);
    }

    public void drawPanelBackground(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF8B8B8B);
    }

    public void drawWidget(GuiGraphics g, int x, int y, int w, int h, WidgetType type) {
        g.fill(x, y, x + w, y + h, type == WidgetType.MOUSE_OVER ? 0xFF7A7A9A : 0xFF6F6F6F);
        outline(g, x, y, w, h, 0xFF000000);
    }

    public void drawSlot(GuiGraphics g, int x, int y, int w, int h, WidgetType type) {
        g.fill(x, y, x + w, y + h, type == WidgetType.MOUSE_OVER ? 0xFF9A9A9A : 0xFF8B8B8B);
        outline(g, x, y, w, h, 0xFF373737);
    }

    public void drawContainerSlot(GuiGraphics g, int x, int y, int w, int h) {
        drawSlot(g, x - 1, y - 1, w + 2, h + 2, WidgetType.NORMAL);
    }

    public void drawButton(GuiGraphics g, int x, int y, int w, int h, WidgetType type) {
        drawWidget(g, x, y, w, h, type);
    }

    public void drawScrollBarBackground(GuiGraphics g, int x, int y, int w, int h, WidgetType type) {
        g.fill(x, y, x + w, y + h, 0xFF373737);
    }

    public void drawScrollBar(GuiGraphics g, int x, int y, int w, int h, WidgetType type, boolean vertical) {
        drawWidget(g, x + 1, y + 1, w - 2, h - 2, type);
    }

    public void drawTextBox(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        outline(g, x, y, w, h, 0xFFA0A0A0);
    }

    public void drawCheckboxBackground(GuiGraphics g, int x, int y, int w, int h, boolean radioButton) {
        drawSlot(g, x, y, w, h, WidgetType.NORMAL);
    }

    public void drawCheckbox(GuiGraphics g, int x, int y, int w, int h, WidgetType type, boolean selected, boolean radioButton) {
        if (selected) g.fill(x + 2, y + 2, x + w - 2, y + h - 2, 0xFFFFFFFF);
    }

    public void drawHorizontalTab(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
        g.fill(x, y, x + w, y + h, selected ? 0xFFC6C6C6 : 0xFF8B8B8B);
        outline(g, x, y, w, h, 0xFF373737);
    }

    public void drawContextMenuBackground(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF2A2A2A);
        outline(g, x, y, w, h, 0xFF000000);
    }

    /** Draws one line of text; colours set on the text's style win over the given colour. */
    public int drawString(GuiGraphics g, Component text, int x, int y, int argb) {
        Font font = getFont();
        List<FormattedCharSequence> lines = font.split(text, Integer.MAX_VALUE);
        if (lines.isEmpty()) return x;
        // Text is always drawn without a shadow here, whereas the library's Theme can add one
        // through its drawing flags.
        g.drawString(font, lines.get(0), x, y, argb, false);
        return x + font.width(text);
    }

    public Font getFont() {
        return Minecraft.getInstance().font;
    }

    private static void outline(GuiGraphics g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        g.fill(x, y, x + 1, y + h, argb);
        g.fill(x + w - 1, y, x + w, y + h, argb);
    }
}
