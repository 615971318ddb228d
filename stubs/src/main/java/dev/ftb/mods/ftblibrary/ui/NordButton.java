// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A flat text button; hovering shows its title. */
public abstract class NordButton extends SimpleTextButton {
    public NordButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        graphics.fill(x, y, x + w, y + h, isMouseOver() ? 0xFF4C566A : 0xFF3B4252);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        list.add(title);
    }
}
