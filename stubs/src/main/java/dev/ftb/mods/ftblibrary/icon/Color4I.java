// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.client.gui.GuiGraphics;

public class Color4I extends Icon {
    private final int argb;

    private Color4I(int argb) {
        this.argb = argb;
    }

    public static Color4I rgb(int rgb) {
        return new Color4I(0xFF000000 | (rgb & 0xFFFFFF));
    }

    public static Color4I rgba(int argb) {
        return new Color4I(argb);
    }

    public int rgb() {
        return argb & 0xFFFFFF;
    }

    public int rgba() {
        return argb;
    }

    @Override
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, argb);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Color4I c && c.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }
}
