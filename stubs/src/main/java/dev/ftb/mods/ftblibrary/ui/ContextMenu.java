// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** A menu of rows opened at the mouse: titles, separators and clickable actions. */
public class ContextMenu extends Panel {
    private static final int ROW_H = 14;
    private static final int SEP_H = 5;

    private final List<ContextMenuItem> items;

    public ContextMenu(BaseScreen gui, List<ContextMenuItem> items) {
        super(gui);
        this.items = List.copyOf(items);
    }

    @Override
    public void addWidgets() {
        for (ContextMenuItem item : items) {
            add(new Row(this, item));
        }
    }

    @Override
    public void alignWidgets() {
        int w = 40;
        for (Widget row : getWidgets()) {
            ContextMenuItem item = ((Row) row).item;
            w = Math.max(w, getTheme().getFont().width(item.getTitle().getString()) + (item.getIcon() != null ? 20 : 8));
        }
        int y = 2;
        for (Widget row : getWidgets()) {
            int h = ((Row) row).item.isSeparator() ? SEP_H : ROW_H;
            row.setPosAndSize(2, y, w, h);
            y += h;
        }
        setSize(w + 4, y + 2);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawContextMenuBackground(graphics, x, y, w, h);
    }

    private static final class Row extends Button {
        private final ContextMenuItem item;

        Row(Panel menu, ContextMenuItem item) {
            super(menu, item.getTitle(), item.getIcon());
            this.item = item;
        }

        @Override
        public void onClicked(MouseButton button) {
            item.onClicked(getGui(), this);
        }

        @Override
        public boolean mousePressed(MouseButton button) {
            return !item.isSeparator() && super.mousePressed(button);
        }

        @Override
        public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            if (item.isSeparator()) {
                graphics.fill(x + 2, y + 2, x + w - 2, y + 3, 0x66FFFFFF);
                return;
            }
            boolean active = !item.isTitle() && isMouseOver();
            if (active) graphics.fill(x, y, x + w, y + h, 0x33FFFFFF);
            int textX = x + 3;
            if (icon != null) {
                icon.draw(graphics, x + 2, y + 2, 10, 10);
                textX = x + 16;
            }
            int color = theme.getContentColor(active ? WidgetType.MOUSE_OVER : WidgetType.NORMAL).rgba();
            theme.drawString(graphics, title, textX, y + 3, color);
        }

        @Override
        public void addMouseOverText(TooltipList list) {
        }
    }
}
