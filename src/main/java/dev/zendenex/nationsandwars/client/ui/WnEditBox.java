package dev.zendenex.nationsandwars.client.ui;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Borderless {@link EditBox} that can render a navy sunken well behind itself.
 *
 * <p>Usage: call {@link #renderWell(GuiGraphics)} from the parent screen's
 * render() BEFORE calling {@link #render(GuiGraphics,int,int,float)} so the
 * text/cursor sit on top of the well.</p>
 */
public class WnEditBox extends EditBox {

    public WnEditBox(Font font, int x, int y, int w, int h, Component msg) {
        super(font, x, y, w, h, msg);
        // Borderless, so the vanilla frame is replaced by the well from renderWell.
        setBordered(false);
        setTextColor(0xFFE7EBF1);
        setTextColorUneditable(0xFF6C7787);
    }

    /** Render the navy sunken well behind this box, with an accent stroke while focused. */
    public void renderWell(GuiGraphics g) {
        // A hidden box draws no well.
        if (!isVisible()) return;
        // The well extends 4 px beyond the box on every side; callers must leave that margin free.
        int x = getX() - 4;
        int y = getY() - 4;
        int w = getWidth() + 8;
        int h = getHeight() + 8;
        WnUI.panelSunken(g, x, y, w, h);
        if (isFocused()) {
            WnUI.stroke(g, x, y, w, h, 0xFF5A90E0);
        }
    }
}
