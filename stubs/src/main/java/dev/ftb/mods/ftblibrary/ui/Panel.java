// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

/** A widget holding child widgets; it builds them in addWidgets and places them in alignWidgets. */
public abstract class Panel extends Widget {
    private final List<Widget> widgets = new ArrayList<>();

    public Panel(Panel parent) {
        super(parent);
    }

    public abstract void addWidgets();

    public abstract void alignWidgets();

    public List<Widget> getWidgets() {
        return widgets;
    }

    public void add(Widget widget) {
        widget.parent = this;
        widgets.add(widget);
    }

    public void clearWidgets() {
        widgets.clear();
    }

    /** Rebuilds this panel: its widgets, their places, then each child panel the same way. */
    public void refreshWidgets() {
        clearWidgets();
        addWidgets();
        alignWidgets();
        for (Widget w : List.copyOf(widgets)) {
            if (w instanceof Panel p) p.refreshWidgets();
        }
    }

    /**
     * Children are drawn at their own positions with no scroll offset and no clipping, unlike the
     * library's Panel, which can scroll its content and limit drawing to its own bounds.
     */
    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        drawBackground(graphics, theme, x, y, w, h);
        for (Widget widget : List.copyOf(widgets)) {
            if (widget.shouldDraw() && widget.width > 0 && widget.height > 0) {
                widget.draw(graphics, theme, widget.getX(), widget.getY(), widget.width, widget.height);
            }
        }
    }

    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        List<Widget> list = List.copyOf(widgets);
        for (int i = list.size() - 1; i >= 0; i--) {
            Widget w = list.get(i);
            if (w.isEnabled() && w.mousePressed(button)) return true;
        }
        return false;
    }

    @Override
    public void mouseReleased(MouseButton button) {
        for (Widget w : List.copyOf(widgets)) w.mouseReleased(button);
    }

    @Override
    public boolean mouseScrolled(double amount) {
        List<Widget> list = List.copyOf(widgets);
        for (int i = list.size() - 1; i >= 0; i--) {
            Widget w = list.get(i);
            if (w.isEnabled() && w.mouseScrolled(amount)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(Key key) {
        for (Widget w : List.copyOf(widgets)) {
            if (w.isEnabled() && w.keyPressed(key)) return true;
        }
        return false;
    }

    /** The tooltip of the topmost child under the mouse. */
    @Override
    public void addMouseOverText(TooltipList list) {
        List<Widget> children = List.copyOf(widgets);
        for (int i = children.size() - 1; i >= 0; i--) {
            Widget w = children.get(i);
            if (w.shouldDraw() && w.isMouseOver()) {
                w.addMouseOverText(list);
                return;
            }
        }
    }
}
