/*
 * A modal confirmation dialog. The static helpers open it in place of the current screen. init
 * sizes the panel from the wrapped message and the optional typed row, centres it and places the
 * buttons, and render draws at those same offsets. When typed text is required, tick enables the
 * confirm button only while the box matches that text exactly. Confirm, cancel and close all
 * return to the parent screen, and only confirm runs the callback.
 */
package dev.zendenex.nationsandwars.client.ui;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Centered confirmation modal.
 *
 * Call sites should use {@link #danger(Screen,String,String,Runnable)} or
 * {@link #dangerTyped(Screen,String,String,String,Runnable)} for destructive
 * actions and {@link #warning(Screen,String,String,Runnable)} for risky ones.
 * With a required typed text, confirming is only possible once the text box
 * matches it exactly.
 */
public final class WnConfirmScreen extends WnScreenBase {

    /**
     * Layout sizes in pixels. The panel width is fixed, and the other constants are vertical
     * heights for each section.
     */
    private static final int W = 240;
    private static final int PAD = 10;
    private static final int HEADER_H = 22;
    private static final int LINE_H = 10;
    private static final int TYPED_ROW_H = 20;
    private static final int FOOTER_H = 30;

    public enum Tone { DANGER, WARNING, INFO }

    /**
     * Screen restored on confirm, on cancel and on close.
     */
    private final Screen parent;
    private final Tone tone;
    private final String title;
    private final String message;
    private final String confirmLabel;
    private final String cancelLabel;
    /**
     * Null means confirming needs no typed text.
     */
    private final String requireTypedText;
    private final Runnable onConfirm;

    /**
     * Set in init from the screen size. render reads these values, so they must be ready before
     * the first frame.
     */
    private int left;
    private int top;
    private int h;
    private List<FormattedCharSequence> wrappedMessage;
    private WnEditBox typedBox;
    private WnButton confirmBtn;

    public WnConfirmScreen(Screen parent, Tone tone,
                           String title, String message,
                           String confirmLabel, String cancelLabel,
                           String requireTypedText,
                           Runnable onConfirm) {
        super(Component.literal(title));
        this.parent = parent;
        this.tone = tone;
        this.title = title;
        this.message = message;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        this.requireTypedText = requireTypedText;
        this.onConfirm = onConfirm;
    }

    public static void danger(Screen parent, String title, String message, Runnable onConfirm) {
        Minecraft.getInstance().setScreen(new WnConfirmScreen(parent, Tone.DANGER,
                title, message, "Confirm", "Cancel", null, onConfirm));
    }

    public static void dangerTyped(Screen parent, String title, String message,
                                   String requireTypedText, Runnable onConfirm) {
        Minecraft.getInstance().setScreen(new WnConfirmScreen(parent, Tone.DANGER,
                title, message, "Confirm", "Cancel", requireTypedText, onConfirm));
    }

    public static void warning(Screen parent, String title, String message, Runnable onConfirm) {
        Minecraft.getInstance().setScreen(new WnConfirmScreen(parent, Tone.WARNING,
                title, message, "Confirm", "Cancel", null, onConfirm));
    }

    /**
     * Returns the pair {border color, header text color} for the tone.
     */
    private int[] toneColors() {
        return switch (tone) {
            case DANGER  -> new int[]{ 0xFFC2493A, 0xFFEF8A7D };
            case WARNING -> new int[]{ 0xFFCFA33A, 0xFFEFD180 };
            case INFO    -> new int[]{ 0xFF3B72C9, 0xFF84B1F0 };
        };
    }

    private WnUI.Variant confirmVariant() {
        return switch (tone) {
            case DANGER  -> WnUI.Variant.DANGER;
            case WARNING -> WnUI.Variant.WARNING;
            case INFO    -> WnUI.Variant.PRIMARY;
        };
    }

    @Override
    protected void init() {
        // Wraps the message to the 220-pixel inner width.
        this.wrappedMessage = font.split(Component.literal(message), W - PAD * 2);
        // The message starts at HEADER_H plus PAD, as in render. Example: 3 lines and no typed
        // text give y = 62, then 72 after the padding, so h = 102.
        int y = HEADER_H + PAD + wrappedMessage.size() * LINE_H;
        // Offset from top, used only when typed text is required.
        int typedRowY = -1;
        if (requireTypedText != null) {
            // A line for the hint that render draws above the typed row.
            y += LINE_H + 4;
            typedRowY = y;
            y += TYPED_ROW_H;
        }
        y += PAD;
        this.h = y + FOOTER_H;

        // Centres the panel. Integer division can leave it one pixel left of centre.
        this.left = (width - W) / 2;
        this.top  = (height - h) / 2;

        if (requireTypedText != null) {
            int boxY = top + typedRowY;
            // The box starts 4 px into the row. renderWell extends 4 px on every side, so the well
            // spans exactly TYPED_ROW_H: 12 + 8 = 20.
            this.typedBox = new WnEditBox(font, left + PAD, boxY + 4, W - PAD * 2, 12,
                    Component.literal("Confirm text"));
            // The limit is at least 32 characters and always leaves room for the required text.
            typedBox.setMaxLength(Math.max(32, requireTypedText.length() + 8));
            addWidget(typedBox);
            setInitialFocus(typedBox);
        }

        // Centres the 16-pixel buttons in the 30-pixel footer: (30 - 16) / 2 = 7.
        int footerY = top + h - FOOTER_H + (FOOTER_H - 16) / 2;
        int btnW = 80;
        this.confirmBtn = addRenderableWidget(new WnButton(
                left + W - PAD - btnW, footerY, btnW, 16,
                confirmLabel, confirmVariant(), this::confirm));
        // The button starts enabled only when no typed text is needed. Otherwise it starts
        // disabled, with the instruction as its tooltip.
        confirmBtn.setActiveWithReason(requireTypedText == null,
                "Type \"" + requireTypedText + "\" exactly to confirm.");

        addRenderableWidget(new WnButton(
                left + PAD, footerY, btnW, 16,
                cancelLabel, WnUI.Variant.GHOST, this::cancel));
    }

    @Override
    public void tick() {
        super.tick();
        if (requireTypedText != null && typedBox != null && confirmBtn != null) {
            boolean typed = requireTypedText.equals(typedBox.getValue());
            // Only a change touches the button, so the tooltip is not rebuilt on every tick.
            if (typed != confirmBtn.active) {
                confirmBtn.setActiveWithReason(typed, "Type \"" + requireTypedText + "\" exactly to confirm.");
            }
        }
    }

    private void confirm() {
        // Rechecks the text when confirm is pressed, because the button's state only updates on
        // tick. A user could edit the text and click before the next tick.
        if (requireTypedText != null && typedBox != null
                && !requireTypedText.equals(typedBox.getValue())) return;
        if (onConfirm != null) onConfirm.run();
        // The callback runs before the screen returns to the parent.
        minecraft.setScreen(parent);
    }

    private void cancel() {
        minecraft.setScreen(parent);
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // A translucent black overlay dims everything behind the modal.
        gfx.fill(0, 0, width, height, 0xB0000000);

        int[] colors = toneColors();
        int border = colors[0];
        int headerText = colors[1];

        WnUI.fill(gfx, left, top, W, h, 0xFF14181F);
        WnUI.stroke(gfx, left, top, W, h, border);

        // Draws the header band, a tone-colored line under it and a 3-pixel accent stripe on the
        // left.
        gfx.fill(left, top, left + W, top + HEADER_H, 0xFF1F2530);
        gfx.fill(left, top + HEADER_H - 1, left + W, top + HEADER_H, border);
        gfx.fill(left, top, left + 3, top + HEADER_H, border);

        WnUI.label(gfx, font, title,
                left + PAD, top + (HEADER_H - font.lineHeight) / 2,
                headerText);

        // Must start at the same y that init used, or the hint would not line up with the typed
        // box.
        int y = top + HEADER_H + PAD;
        for (FormattedCharSequence line : wrappedMessage) {
            gfx.drawString(font, line, left + PAD, y, 0xFF94A0B0, false);
            y += LINE_H;
        }

        // The box was added with addWidget, not as a renderable, so super.render skips it and it
        // is drawn here. The well is drawn first so the text sits on top of it.
        if (requireTypedText != null && typedBox != null) {
            String hint = "Type \"" + requireTypedText + "\" to confirm:";
            gfx.drawString(font, hint, left + PAD, y, 0xFF6C7787, false);
            typedBox.renderWell(gfx);
            typedBox.render(gfx, mouseX, mouseY, delta);
        }

        gfx.fill(left, top + h - FOOTER_H, left + W, top + h - FOOTER_H + 1, 0xFF2E3744);

        // Draws the two buttons last, above the panel.
        super.render(gfx, mouseX, mouseY, delta);
    }

    /**
     * Closing, for example with Escape, returns to the parent without running onConfirm.
     */
    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
