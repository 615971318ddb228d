// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A button showing an icon and its title; it is as wide as its text needs. */
public abstract class SimpleTextButton extends Button {
    private List<Component> tooltip = List.of();

    public SimpleTextButton(Panel panel, Component title, Icon icon) {
        super(panel, title, icon);
        int textW = Minecraft.getInstance().font.width(title.getString());
        setSize(textW + (icon != null ? 28 : 10), 20);
    }

    public static SimpleTextButton create(Panel panel, Component title, Icon icon, Consumer<MouseButton> callback, Component... tooltip) {
        SimpleTextButton button = new SimpleTextButton(panel, title, icon) {
            @Override
            public void onClicked(MouseButton mb) {
                callback.accept(mb);
            }
        };
        button.tooltip = List.of(tooltip);
        return button;
    }

    /**
     * The label here is a fixed English literal, whereas the library uses translatable text for
     * its Accept and Cancel buttons.
     */
    public static SimpleTextButton accept(Panel panel, Consumer<MouseButton> callback) {
        return create(panel, Component.literal("Accept"), Icons.ACCEPT, callback);
    }

    public static SimpleTextButton cancel(Panel panel, Consumer<MouseButton> callback) {
        return create(panel, Component.literal("Cancel"), Icons.CANCEL, callback);
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        int textX = x + 5;
        if (icon != null) {
            int s = Math.max(4, Math.min(16, h - 4));
            drawIcon(graphics, theme, x + 3, y + (h - s) / 2, s, s);
            textX = x + 3 + s + 4;
        }
        theme.drawString(graphics, title, textX, y + (h - 8) / 2, theme.getContentColor(getWidgetType()).rgba());
    }

    @Override
    public void addMouseOverText(TooltipList list) {
        tooltip.forEach(list::add);
    }
}
