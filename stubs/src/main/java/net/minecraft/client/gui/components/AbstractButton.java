// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A widget that runs {@link #onPress()} when clicked, or on Enter or Space while focused. */
public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible || !isFocused()) return false;
        if (keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        onPress();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        // Drawn as flat filled rectangles in this stub; Minecraft draws buttons from its texture
        // sprites.
        graphics.fill(x, y, x + width, y + height, !active ? 0xFF303030 : isHoveredOrFocused() ? 0xFF8080A0 : 0xFF606060);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, !active ? 0xFF202020 : 0xFF404040);
        var font = Minecraft.getInstance().font;
        graphics.drawCenteredString(font, getMessage(), x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFF : 0xA0A0A0);
    }
}
