// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A clickable widget with a title and an icon. */
public abstract class Button extends Widget {
    protected Component title;
    protected Icon icon;

    public Button(Panel panel, Component title, Icon icon) {
        super(panel);
        setSize(16, 16);
        this.title = title;
        this.icon = icon;
    }

    public Component getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    public abstract void onClicked(MouseButton button);

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!isMouseOver()) return false;
        if (isEnabled()) onClicked(button);
        return true;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        int s = Math.min(16, Math.min(w, h));
        drawIcon(graphics, theme, x + (w - s) / 2, y + (h - s) / 2, s, s);
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawButton(graphics, x, y, w, h, getWidgetType());
    }

    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        if (icon != null) icon.draw(graphics, x, y, w, h);
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        if (title != null && !title.getString().isEmpty()) list.add(title);
    }
}
