// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import com.mojang.blaze3d.platform.Window;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** A rectangle inside a panel: position relative to the parent, size, drawing and input. */
public class Widget {
    public Panel parent;
    public int posX;
    public int posY;
    public int width;
    public int height;

    public Widget(Panel parent) {
        this.parent = parent;
    }

    public BaseScreen getGui() {
        return parent == null ? null : parent.getGui();
    }

    /** Absolute x on the screen. */
    public int getX() {
        return parent == null ? posX : parent.getX() + posX;
    }

    /** Absolute y on the screen. */
    public int getY() {
        return parent == null ? posY : parent.getY() + posY;
    }

    public void setPos(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setWidth(int w) {
        width = Math.max(w, 0);
    }

    public void setHeight(int h) {
        height = Math.max(h, 0);
    }

    public Widget setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
        return this;
    }

    public Widget setPosAndSize(int x, int y, int w, int h) {
        setPos(x, y);
        return setSize(w, h);
    }

    public Window getWindow() {
        return Minecraft.getInstance().getWindow();
    }

    public Theme getTheme() {
        BaseScreen gui = getGui();
        return gui == null ? ThemeManager.INSTANCE.getActiveTheme() : gui.getTheme();
    }

    public int getMouseX() {
        return getGui().getMouseX();
    }

    public int getMouseY() {
        return getGui().getMouseY();
    }

    /** True when the mouse is inside this widget and no menu lies over it. */
    public boolean isMouseOver() {
        BaseScreen gui = getGui();
        return gui != null && gui.isMouseOver(this);
    }

    public boolean contains(int x, int y) {
        return width > 0 && height > 0 && x >= getX() && y >= getY() && x < getX() + width && y < getY() + height;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean shouldDraw() {
        return true;
    }

    public WidgetType getWidgetType() {
        return isEnabled() ? WidgetType.mouseOver(isMouseOver()) : WidgetType.DISABLED;
    }

    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
    }

    public boolean mousePressed(MouseButton button) {
        return false;
    }

    public void mouseReleased(MouseButton button) {
    }

    public boolean mouseScrolled(double amount) {
        return false;
    }

    public boolean keyPressed(Key key) {
        return false;
    }

    public boolean charTyped(char c, int modifiers) {
        return false;
    }

    public void addMouseOverText(TooltipList list) {
    }
}
