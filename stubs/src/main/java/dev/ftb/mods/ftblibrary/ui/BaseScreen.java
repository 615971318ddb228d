// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The root panel of a library screen. It is shown through a {@link ScreenWrapper}, which hands it
 * the game's drawing and input; it keeps the mouse position, an optional context menu drawn above
 * everything, the focused text box, and the screen that was open before it.
 */
public abstract class BaseScreen extends Panel {
    private final Screen prevScreen;
    private int mouseX;
    private int mouseY;
    private Panel contextMenu;
    TextBox focusedTextBox;

    public BaseScreen() {
        super(null);
        prevScreen = Minecraft.getInstance().screen;
        setSize(176, 166);
    }

    @Override
    public BaseScreen getGui() {
        return this;
    }

    public Screen getPrevScreen() {
        return prevScreen;
    }

    public Component getTitle() {
        return Component.empty();
    }

    @Override
    public Theme getTheme() {
        return ThemeManager.INSTANCE.getActiveTheme();
    }

    /** Sets the screen's size; false closes it again. */
    public boolean onInit() {
        return true;
    }

    /** Sizes, centres and builds the screen; called each time the game shows it. */
    public void initGui() {
        if (!onInit()) {
            closeGui();
            return;
        }
        posX = (getWindow().getGuiScaledWidth() - width) / 2;
        posY = (getWindow().getGuiScaledHeight() - height) / 2;
        focusedTextBox = null;
        refreshWidgets();
    }

    public void openGui() {
        Minecraft.getInstance().setScreen(new ScreenWrapper(this));
    }

    /** Goes back to the screen that was open when this one was made. */
    public void closeGui() {
        Minecraft.getInstance().setScreen(prevScreen);
    }

    public int getMouseX() {
        return mouseX;
    }

    public int getMouseY() {
        return mouseY;
    }

    public void setMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** True when the mouse is inside the widget and not over a menu the widget is not part of. */
    public boolean isMouseOver(Widget widget) {
        if (!widget.contains(mouseX, mouseY)) return false;
        if (contextMenu == null || contextMenu == widget || !contextMenu.contains(mouseX, mouseY)) return true;
        for (Widget p = widget.parent; p != null; p = p.parent) {
            if (p == contextMenu) return true;
        }
        return false;
    }

    public ContextMenu openContextMenu(List<ContextMenuItem> items) {
        ContextMenu menu = new ContextMenu(this, items);
        openContextMenu(menu);
        return menu;
    }

    /** Shows the panel above the screen at the mouse, kept inside the window. */
    public void openContextMenu(Panel menu) {
        menu.refreshWidgets();
        int sw = getWindow().getGuiScaledWidth();
        int sh = getWindow().getGuiScaledHeight();
        int x = Math.max(0, Math.min(mouseX, sw - menu.width));
        int y = Math.max(0, Math.min(mouseY, sh - menu.height));
        menu.setPos(x - getX(), y - getY());
        contextMenu = menu;
    }

    /** Asks yes or no in a box in the middle of the screen; yes runs the action. */
    public void openYesNo(Component question, Runnable onYes) {
        YesNoPanel panel = new YesNoPanel(this, question, onYes);
        panel.refreshWidgets();
        int sw = getWindow().getGuiScaledWidth();
        int sh = getWindow().getGuiScaledHeight();
        panel.setPos((sw - panel.width) / 2 - getX(), (sh - panel.height) / 2 - getY());
        contextMenu = panel;
    }

    public void closeContextMenu() {
        contextMenu = null;
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawGui(graphics, x, y, w, h, WidgetType.NORMAL);
    }

    /** Draws the screen, then the menu, then the tooltip of what lies under the mouse. */
    public void render(GuiGraphics graphics, int mx, int my, float partialTick) {
        setMouse(mx, my);
        Theme theme = getTheme();
        draw(graphics, theme, getX(), getY(), width, height);
        Panel menu = contextMenu;
        if (menu != null) {
            menu.draw(graphics, theme, menu.getX(), menu.getY(), menu.width, menu.height);
        }
        TooltipList tooltip = new TooltipList();
        if (menu != null && menu.contains(mx, my)) {
            menu.addMouseOverText(tooltip);
        } else {
            addMouseOverText(tooltip);
        }
        if (!tooltip.isEmpty()) drawTooltip(graphics, theme, tooltip, mx, my);
    }

    private void drawTooltip(GuiGraphics graphics, Theme theme, TooltipList tooltip, int mx, int my) {
        int w = 0;
        for (Component line : tooltip.getLines()) w = Math.max(w, theme.getFont().width(line.getString()));
        int h = tooltip.getLines().size() * 10;
        int sw = getWindow().getGuiScaledWidth();
        int sh = getWindow().getGuiScaledHeight();
        int x = mx + 12 + w + 6 > sw ? Math.max(0, mx - w - 16) : mx + 12;
        int y = Math.max(2, Math.min(my - 12, sh - h - 6));
        graphics.fill(x - 3, y - 3, x + w + 3, y + h + 2, 0xF0100010);
        graphics.fill(x - 3, y - 3, x + w + 3, y - 2, 0xFF5000FF);
        graphics.fill(x - 3, y + h + 1, x + w + 3, y + h + 2, 0xFF28007F);
        for (Component line : tooltip.getLines()) {
            theme.drawString(graphics, line, x, y, 0xFFFFFFFF);
            y += 10;
        }
    }

    public boolean onMouseClicked(double mx, double my, int button) {
        setMouse((int) mx, (int) my);
        MouseButton mb = MouseButton.get(button);
        Panel menu = contextMenu;
        if (menu != null) {
            if (menu.contains(mouseX, mouseY)) {
                menu.mousePressed(mb);
            } else {
                closeContextMenu();
            }
            return true;
        }
        focusedTextBox = null;
        mousePressed(mb);
        return true;
    }

    public boolean onMouseReleased(double mx, double my, int button) {
        setMouse((int) mx, (int) my);
        mouseReleased(MouseButton.get(button));
        return true;
    }

    public boolean onMouseScrolled(double mx, double my, double amount) {
        setMouse((int) mx, (int) my);
        return contextMenu == null && mouseScrolled(amount);
    }

    /** Escape closes the menu, else leaves the text box, else closes the screen. */
    public boolean onKeyPressed(int keyCode, int scanCode, int modifiers) {
        Key key = new Key(keyCode, scanCode, modifiers);
        if (key.esc()) {
            if (contextMenu != null) closeContextMenu();
            else if (focusedTextBox != null) focusedTextBox = null;
            else closeGui();
            return true;
        }
        if (focusedTextBox != null) return focusedTextBox.keyPressed(key);
        return keyPressed(key);
    }

    public boolean onCharTyped(char c, int modifiers) {
        return focusedTextBox != null && focusedTextBox.charTyped(c, modifiers);
    }
}
