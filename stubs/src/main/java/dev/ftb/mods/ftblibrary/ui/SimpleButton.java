// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A 16x16 icon button; its title is its tooltip. */
public class SimpleButton extends Button {
    private final Callback callback;

    public SimpleButton(Panel panel, Component title, Icon icon, Callback callback) {
        super(panel, title, icon);
        this.callback = callback;
    }

    @Override
    public void onClicked(MouseButton button) {
        callback.onClicked(this, button);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        if (isMouseOver()) graphics.fill(x, y, x + w, y + h, 0x33FFFFFF);
    }

    @FunctionalInterface
    public interface Callback {
        void onClicked(SimpleButton widget, MouseButton button);
    }
}
