// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: typed characters go in at the cursor while it is focused, visible and
 * editable; Backspace, Delete, arrows, Home, End and Ctrl+A work; the responder hears every change.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private int highlightPos;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 0xE0E0E0;
    private int textColorUneditable = 0x707070;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = highlightPos = value.length();
        changed();
    }

    public String getValue() { return value; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
        cursorPos = Math.min(cursorPos, value.length());
        highlightPos = Math.min(highlightPos, value.length());
    }

    public void setBordered(boolean bordered) { this.bordered = bordered; }

    public void setEditable(boolean editable) { this.editable = editable; }

    public void setTextColor(int color) { this.textColor = color; }

    public void setTextColorUneditable(int color) { this.textColorUneditable = color; }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public boolean isVisible() { return visible; }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    /** Puts text in place of the selection, cut to what still fits under the maximum length. */
    private void insertText(String text) {
        int from = Math.min(cursorPos, highlightPos), to = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (to - from);
        if (text.length() > room) text = text.substring(0, Math.max(0, room));
        value = value.substring(0, from) + text + value.substring(to);
        cursorPos = highlightPos = from + text.length();
        changed();
    }

    private void deleteChars(int direction) {
        if (cursorPos != highlightPos) {
            insertText("");
            return;
        }
        int other = Math.max(0, Math.min(value.length(), cursorPos + direction));
        if (other == cursorPos) return;
        highlightPos = other;
        insertText("");
    }

    private void moveCursorTo(int pos) {
        cursorPos = highlightPos = Math.max(0, Math.min(value.length(), pos));
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        // This stub lets the section sign through; Minecraft's allowed-character check refuses it
        // along with control characters and DEL.
        if (!canConsumeInput() || c < 32 || c == 127) return false;
        insertText(String.valueOf(c));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        // Only these keys do anything in this stub: Shift never extends the selection, Ctrl never
        // jumps by word, and copy, cut and paste are absent, unlike Minecraft's field, which
        // supports all of them.
        switch (keyCode) {
            case 259 -> { if (editable) deleteChars(-1); return true; }
            case 261 -> { if (editable) deleteChars(1); return true; }
            case 262 -> { moveCursorTo(cursorPos + 1); return true; }
            case 263 -> { moveCursorTo(cursorPos - 1); return true; }
            case 268 -> { moveCursorTo(0); return true; }
            case 269 -> { moveCursorTo(value.length()); return true; }
            case 65 -> {
                if ((modifiers & 2) == 0) return false;
                highlightPos = 0;
                cursorPos = value.length();
                return true;
            }
            default -> { return false; }
        }
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // This stub measures from the start of the value, not from the first shown character as
        // Minecraft does, so on a scrolled field the cursor lands left of the click.
        int rel = (int) mouseX - getX() - (bordered ? 4 : 0);
        int pos = 0;
        while (pos < value.length() && font.width(value.substring(0, pos + 1)) <= rel) pos++;
        moveCursorTo(pos);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        if (bordered) {
            graphics.fill(x - 1, y - 1, x + width + 1, y + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(x, y, x + width, y + height, 0xFF000000);
        }
        int tx = bordered ? x + 4 : x;
        int ty = bordered ? y + (height - 8) / 2 : y;
        int inner = bordered ? width - 8 : width;
        int start = 0;
        while (start < cursorPos && font.width(value.substring(start, cursorPos)) > inner) start++;
        String shown = value.substring(start);
        while (!shown.isEmpty() && font.width(shown) > inner) shown = shown.substring(0, shown.length() - 1);
        int color = editable ? textColor : textColorUneditable;
        graphics.enableScissor(x, y - 1, x + width, y + height + 1);
        if (cursorPos != highlightPos) {
            int a = Math.max(start, Math.min(cursorPos, highlightPos)), b = Math.max(cursorPos, highlightPos);
            int hx1 = tx + font.width(value.substring(start, a));
            int hx2 = tx + font.width(value.substring(start, Math.min(b, start + shown.length())));
            graphics.fill(hx1, ty - 1, hx2, ty + 9, 0xFF3060C0);
        }
        graphics.drawString(font, shown, tx, ty, color, true);
        // This stub draws a steady cursor on every frame; Minecraft's blinks.
        if (isFocused() && editable) {
            int cx = tx + font.width(value.substring(start, cursorPos));
            graphics.fill(cx, ty - 1, cx + 1, ty + 9, 0xFFD0D0D0);
        }
        graphics.disableScissor();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.literal(value));
    }
}
