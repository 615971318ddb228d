/*
 * Shows the pending applicants of the player's nation in a scrollable, centred panel, with Accept
 * and Reject buttons on each row that are drawn directly rather than added as widgets. render and
 * mouseClicked both read ownApplicants from the shared WnClientState and place rows and buttons
 * with the same arithmetic, through acceptButtonRect and rejectButtonRect, so a click lands on
 * what was drawn. scrollOffset is the only state kept between calls. Accept sends the recruit
 * command at once, while Reject first opens a warning confirmation and sends only if it is
 * confirmed.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Applicants listing screen for the player's nation.
 * Shows pending applications with an Accept/Reject
 * button pair per row.
 */
public final class WnApplicantsScreen extends WnScreenBase {

    // -------------------------------------------------------------------------
    // Layout constants
    // -------------------------------------------------------------------------

    private static final int W = 260;
    /**
     * Panel size; init, render and mouseClicked all use the same centring on it.
     */
    private static final int H = 200;

    /**
     * The list starts 30 pixels below the panel top, right under the header; 14-pixel buttons sit
     * inside 20-pixel rows.
     */
    private static final int LIST_Y0 = 30;
    private static final int ROW_H = 20;
    private static final int BTN_W = 46;
    private static final int BTN_H = 14;
    private static final int PAD = 6;

    private static final int CLOSE_W = 50;
    private static final int CLOSE_H = 16;

    private final Screen parent;
    /**
     * Pixels scrolled down; doScroll floors it at 0, and render caps it at the maximum only when
     * there are rows.
     */
    private int scrollOffset = 0;

    public WnApplicantsScreen(Screen parent) {
        super(Component.literal("Applications"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int px = (width - W) / 2;
        int py = (height - H) / 2;

        // Close button in the bottom-right corner.
        addRenderableWidget(new WnButton(px + W - PAD - CLOSE_W, py + H - PAD - CLOSE_H,
                CLOSE_W, CLOSE_H, "Close", WnUI.Variant.GHOST, this::onClose));
    }

    /**
     * Read fresh on each call, so a list that changes while the screen is open is picked up on the
     * next frame or click.
     */
    private List<WnClientState.ApplicantEntry> rows() {
        return WnClientState.get().ownApplicants();
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        WnUI.panel(gfx, px, py, W, H);

        String nationName = WnClientState.get().ownNationName().orElse("Your Nation");
        WnUI.panelHeader(gfx, font, px, py, W, "Applications: " + nationName);

        List<WnClientState.ApplicantEntry> rows = rows();
        // With no applicants, only the message and the widgets are drawn; scrollOffset is left
        // unclamped because there are no rows to offset.
        if (rows.isEmpty()) {
            WnUI.labelCentered(gfx, font, "No pending applications.",
                    px + W / 2, py + LIST_Y0 + 10, 0xFF6C7787);
            super.render(gfx, mouseX, mouseY, delta);
            return;
        }

        // Visible height: 200 - 30 - 6 - 16 - 4 = 144 pixels.
        int listH = H - LIST_Y0 - PAD - CLOSE_H - 4;
        // Example: 10 applicants take 200 pixels, giving maxScroll 56; up to 7 rows (140 pixels)
        // fit without scrolling.
        int maxScroll = Math.max(0, rows.size() * ROW_H - listH);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        gfx.enableScissor(px + 4, py + LIST_Y0, px + W - 4, py + LIST_Y0 + listH);
        for (int i = 0; i < rows.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            // Rows wholly outside the list area are skipped; the scissor clips rows that are only
            // partly visible.
            if (ry + ROW_H < py + LIST_Y0 || ry > py + LIST_Y0 + listH) continue;

            WnClientState.ApplicantEntry row = rows.get(i);

            boolean rowHover = WnUI.hovered(mouseX, mouseY, px + 4, ry, W - 8, ROW_H);

            // Highlight for hovered rows.
            if (rowHover) {
                gfx.fill(px + 4, ry, px + W - 4, ry + ROW_H, 0x22FFFFFF);
            }

            // Centres the name vertically: with a 9-pixel line height, ry + (20 - 9) / 2 = ry + 5.
            WnUI.label(gfx, font, row.playerName(), px + PAD + 2, ry + (ROW_H - font.lineHeight) / 2, 0xFFE7EBF1);

            // Right-side button column — segmented Accept / Reject.
            int[] acceptRect = acceptButtonRect(px, ry);
            int[] rejectRect = rejectButtonRect(px, ry);

            // Hover only changes how the buttons look; mouseClicked repeats the hit tests to act
            // on them.
            WnUI.State acceptState = WnUI.hovered(mouseX, mouseY,
                    acceptRect[0], acceptRect[1], BTN_W, BTN_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.State rejectState = WnUI.hovered(mouseX, mouseY,
                    rejectRect[0], rejectRect[1], BTN_W, BTN_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;

            WnUI.button(gfx, font, acceptRect[0], acceptRect[1], BTN_W, BTN_H,
                    "Accept", WnUI.Variant.SUCCESS, acceptState);
            WnUI.button(gfx, font, rejectRect[0], rejectRect[1], BTN_W, BTN_H,
                    "Reject", WnUI.Variant.DANGER, rejectState);

            gfx.fill(px + 4, ry + ROW_H - 1, px + W - 4, ry + ROW_H, 0xFF2E3744);
        }
        gfx.disableScissor();

        super.render(gfx, mouseX, mouseY, delta);
    }

    private int[] acceptButtonRect(int px, int ry) {
        // Accept sits left of Reject with a 4-pixel gap: px + 260 - 4 - 46 - 4 - 46 = px + 160.
        int x = px + W - 4 - BTN_W - 4 - BTN_W;
        // (20 - 14) / 2 = 3 centres the button in the row; both buttons share this y.
        int y = ry + (ROW_H - BTN_H) / 2;
        return new int[]{x, y};
    }

    private int[] rejectButtonRect(int px, int ry) {
        // Reject's right edge is 4 pixels inside the panel: x = px + 206, ending at px + 252.
        int x = px + W - 4 - BTN_W;
        int y = ry + (ROW_H - BTN_H) / 2;
        return new int[]{x, y};
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks act on rows; other buttons go to super.
        if (button != 0) return super.mouseClicked(mx, my, button);
        int px = (width - W) / 2;
        int py = (height - H) / 2;

        List<WnClientState.ApplicantEntry> rows = rows();
        int listH = H - LIST_Y0 - PAD - CLOSE_H - 4;
        for (int i = 0; i < rows.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            // Only rows lying wholly inside the list area respond, so the buttons of a partly
            // visible row cannot be clicked.
            if (ry < py + LIST_Y0 || ry + ROW_H > py + LIST_Y0 + listH) continue;

            WnClientState.ApplicantEntry row = rows.get(i);

            int[] acceptRect = acceptButtonRect(px, ry);
            // Accept needs no confirmation and sends the recruit command immediately.
            if (WnUI.hovered(mx, my, acceptRect[0], acceptRect[1], BTN_W, BTN_H)) {
                send("nation recruit " + row.playerName());
                return true;
            }
            int[] rejectRect = rejectButtonRect(px, ry);
            if (WnUI.hovered(mx, my, rejectRect[0], rejectRect[1], BTN_W, BTN_H)) {
                // The name is captured so the confirm callback rejects this applicant even if the
                // list changes meanwhile.
                String playerName = row.playerName();
                WnConfirmScreen.warning(this, "Reject Applicant",
                        "Reject " + playerName + "'s application to join?",
                        () -> send("nation reject " + playerName));
                return true;
            }
        }
        // Clicks that miss every button, including clicks on the Close widget, go to super.
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Three-argument overload; both overloads go through doScroll, and the four-argument one uses
     * only vertical movement.
     */
    public boolean mouseScrolled(double mx, double my, double amount) {
        return doScroll(amount);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hScroll, double vScroll) {
        return doScroll(vScroll);
    }

    private boolean doScroll(double amount) {
        // One notch (1.0) moves one 22-pixel row and fractions truncate; the upper bound is
        // applied on the next render that has rows.
        scrollOffset = Math.max(0, scrollOffset - (int) (amount * ROW_H));
        return true;
    }

    private void send(String command) {
        // No-op without a client or a local player.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(command);
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one.
        minecraft.setScreen(parent);
    }

    /**
     * The game keeps running in single player while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
