// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/** The library's stock icons, drawn here as a coloured tile with a symbol. */
public final class Icons {
    public static final Icon ACCEPT = new Glyph(0xFF3E8E41, "\u2714");
    public static final Icon ACCEPT_GRAY = new Glyph(0xFF6E6E6E, "\u2714");
    public static final Icon ADD = new Glyph(0xFF3E8E41, "+");
    public static final Icon ART = new Glyph(0xFFB0578D, "\u270E");
    public static final Icon BARRIER = new Glyph(0xFFB02E26, "\u2298");
    public static final Icon BOOK = new Glyph(0xFF8B5A2B, "B");
    public static final Icon CANCEL = new Glyph(0xFFB02E26, "\u2716");
    public static final Icon CHAT = new Glyph(0xFF3C6FB0, "\u2026");
    public static final Icon DIAMOND = new Glyph(0xFF2BB5B0, "\u25C6");
    public static final Icon DOWN = new Glyph(0xFF6E6E6E, "\u25BC");
    public static final Icon FRIENDS = new Glyph(0xFF3E8E41, "\u263A");
    public static final Icon GLOBE = new Glyph(0xFF2F6FA8, "\u25CB");
    public static final Icon JACKET = new Glyph(0xFF7A5230, "R");
    public static final Icon MAP = new Glyph(0xFF5E8C31, "\u25A6");
    public static final Icon MARKER = new Glyph(0xFFC0392B, "\u2302");
    public static final Icon PLAYER = new Glyph(0xFF8C6E4B, "\u263B");
    public static final Icon SETTINGS = new Glyph(0xFF6E6E6E, "\u2699");
    public static final Icon SHIELD = new Glyph(0xFF5B6B8C, "\u2694");
    public static final Icon STAR = new Glyph(0xFFD4A017, "\u2605");
    public static final Icon TIME = new Glyph(0xFF8C6E4B, "\u25F7");

    private Icons() {
    }

    /**
     * FTB Library's stock icons are texture images. This stub draws every one as a solid rectangle
     * in the given colour, with the symbol string centred on it in white.
     */
    private static final class Glyph extends Icon {
        private final int color;
        private final String symbol;

        Glyph(int color, String symbol) {
            this.color = color;
            this.symbol = symbol;
        }

        @Override
        public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
            graphics.fill(x, y, x + w, y + h, color);
            Font font = Minecraft.getInstance().font;
            graphics.drawString(font, symbol, x + (w - font.width(symbol) + 1) / 2, y + (h - 8) / 2, 0xFFFFFFFF, false);
        }
    }
}
