/*
 * A square widget filled with its current color and outlined with a border that follows its state.
 * Each click moves the color to the next preset and passes the new value to onPick.
 */
package dev.zendenex.nationsandwars.client.ui;

import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/** Single clickable role-color swatch. Click cycles through {@link #PRESETS} and reports the new color via {@code onPick}. */
public final class WnColorSwatchButton extends AbstractWidget {
    public static final int[] PRESETS = {
            0xFFFACC15, 0xFF3B82F6, 0xFF22C55E, 0xFFA855F7,
            0xFFEF4444, 0xFF94A3B8, 0xFFF97316, 0xFF06B6D4,
            0xFF14B8A6, 0xFFEC4899, 0xFF84CC16, 0xFFEAB308
    };

    private final IntConsumer onPick;
    private int color;

    public WnColorSwatchButton(int x, int y, int size, int initialColor, IntConsumer onPick) {
        super(x, y, size, size, Component.literal("Role color"));
        // Forcing full alpha makes the fill opaque and lets the color compare equal to a preset.
        // For example, 0x3B82F6 becomes 0xFF3B82F6, which is the second preset.
        this.color = initialColor | 0xFF000000;
        this.onPick = onPick;
    }

    @Override
    public void onClick(double mx, double my) {
        if (!active) return;
        // A color that is not among the presets leaves idx at -1, so the next click picks the
        // first preset.
        int idx = -1;
        for (int i = 0; i < PRESETS.length; i++) if (PRESETS[i] == color) { idx = i; break; }
        // The last preset wraps around. For example, index 11 gives (11 + 1) % 12 = 0.
        color = PRESETS[(idx + 1) % PRESETS.length];
        if (onPick != null) onPick.accept(color);
    }

    @Override
    protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        WnUI.fill(gfx, getX(), getY(), width, height, color);
        int border = !active ? 0xFF2E3744
                : isHoveredOrFocused() ? 0xFF5A90E0   // hover lifts contrast
                : 0xFF3A4453;
        WnUI.stroke(gfx, getX(), getY(), width, height, border);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) { defaultButtonNarrationText(out); }
}
