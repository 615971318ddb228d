/*
 * Draws a button through WnUI.button and picks its look each frame from three inputs: whether it
 * is active, a short pressed flash, and hover or focus. A press sets the flash deadline and then
 * runs the callback. setActiveWithReason switches the active flag and the tooltip that explains
 * why the button is disabled.
 */
package dev.zendenex.nationsandwars.client.ui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * NationsAndWars button. Rendered through {@link WnUI#button} in the given variant;
 * shows the pressed state briefly after a click.
 */
public final class WnButton extends AbstractButton {

    private final WnUI.Variant variant;
    private final Runnable onPress;
    /**
     * Wall-clock time in milliseconds until which the button draws as PRESSED. It starts at zero,
     * so nothing flashes before the first press.
     */
    private long pressFlashUntil;

    public WnButton(int x, int y, int w, int h, String label, WnUI.Variant variant, Runnable onPress) {
        super(x, y, w, h, Component.literal(label));
        this.variant = variant;
        this.onPress = onPress;
    }

    public static WnButton of(int x, int y, int w, int h, String label, Runnable onPress) {
        return new WnButton(x, y, w, h, label, WnUI.Variant.NEUTRAL, onPress);
    }

    /**
     * A disabled button with a non-null reason shows that reason as its tooltip. Enabling the
     * button, or passing a null reason, clears the tooltip.
     */
    public void setActiveWithReason(boolean active, String reasonIfDisabled) {
        this.active = active;
        setTooltip(active || reasonIfDisabled == null ? null : Tooltip.create(Component.literal(reasonIfDisabled)));
    }

    @Override
    public void onPress() {
        // For example, a press at 1000 ms keeps the PRESSED look until 1090 ms.
        pressFlashUntil = System.currentTimeMillis() + 90L;
        if (onPress != null) onPress.run();
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Checks run in order: disabled, then pressed, then hover. If a callback disables the
        // button, it draws as DISABLED and the flash does not show.
        WnUI.State st = !active ? WnUI.State.DISABLED
                : System.currentTimeMillis() < pressFlashUntil ? WnUI.State.PRESSED
                : isHoveredOrFocused() ? WnUI.State.HOVER
                : WnUI.State.NORMAL;
        WnUI.button(g, Minecraft.getInstance().font,
                getX(), getY(), width, height,
                getMessage().getString(), variant, st);
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput out) {
        defaultButtonNarrationText(out);
    }
}
