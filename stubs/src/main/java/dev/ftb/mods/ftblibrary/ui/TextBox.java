// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field; a click focuses it, typed characters go to the end, Enter submits. */
public class TextBox extends Widget {
    public String ghostText = "";
    private String text = "";

    public TextBox(Panel panel) {
        super(panel);
        setSize(100, 16);
    }

    public String getText() {
        return text;
    }

    public void setText(String value) {
        text = value == null ? "" : value;
    }

    public boolean isFocused() {
        BaseScreen gui = getGui();
        return gui != null && gui.focusedTextBox == this;
    }

    public void setFocused(boolean focused) {
        BaseScreen gui = getGui();
        if (gui == null) return;
        if (focused) gui.focusedTextBox = this;
        else if (gui.focusedTextBox == this) gui.focusedTextBox = null;
    }

    public void onEnterPressed() {
    }

    @Override
    public boolean mousePressed(MouseButton button) {
        if (!isMouseOver()) return false;
        setFocused(true);
        return true;
    }

    /**
     * Backspace removes only the last character and Enter calls onEnterPressed, while any other
     * key is reported as handled; there is no cursor, selection or clipboard, which the library's
     * TextBox supports.
     */
    @Override
    public boolean keyPressed(Key key) {
        if (!isFocused()) return false;
        if (key.backspace()) {
            if (!text.isEmpty()) setText(text.substring(0, text.length() - 1));
        } else if (key.enter()) {
            onEnterPressed();
        }
        return true;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!isFocused() || c < ' ') return false;
        setText(text + c);
        return true;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        theme.drawTextBox(graphics, x, y, w, h);
        int ty = y + (h - 8) / 2;
        if (text.isEmpty() && !isFocused() && ghostText != null && !ghostText.isEmpty()) {
            theme.drawString(graphics, Component.literal(ghostText), x + 4, ty, 0xFF808080);
        } else {
            String shown = isFocused() ? text + "_" : text;
            theme.drawString(graphics, Component.literal(shown), x + 4, ty, theme.getContentColor(WidgetType.NORMAL).rgba());
        }
    }
}
