/*
 * Lists the wars the player's own nation fights in, with score and phase, and turns clicks on
 * right-aligned action labels into war commands. render and mouseClicked each rebuild the list
 * through ownWars and recompute the label bounds from the same constants and font widths. Layout
 * changes must therefore be made in both. Accept and Propose Peace send the command and return to
 * the parent screen. Decline first asks for confirmation and then leaves this screen open.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Peace negotiation UI. Lists the player's active wars with phase + score and
 * either a "Propose Peace" action or, if a peace offer is pending,
 * "Accept" / "Decline" actions.
 */
public final class PeaceManagementScreen extends WnScreenBase {

    private static final int W = 340;
    private static final int H = 240;
    private static final int ROW_H = 36;
    private static final int LIST_Y0 = 46;
    private static final int PAD = 6;
    private static final int CLOSE_W = 50;
    private static final int CLOSE_H = 16;

    private final Screen parent;
    private int scrollOffset = 0;

    public PeaceManagementScreen(Screen parent) {
        super(Component.literal("Peace"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        addRenderableWidget(new WnButton(px + W - PAD - CLOSE_W, py + H - PAD - CLOSE_H,
                CLOSE_W, CLOSE_H, "Close", WnUI.Variant.GHOST, this::onClose));
    }

    /**
     * Returns an empty list when the client has no own nation; otherwise keeps the wars where it
     * is the attacker or the defender.
     */
    private List<WnClientState.WarEntry> ownWars(WnClientState s) {
        List<WnClientState.WarEntry> out = new ArrayList<>();
        UUID own = s.ownNationId().orElse(null);
        if (own == null) return out;
        for (WnClientState.WarEntry w : s.activeWars()) {
            if (own.equals(w.attacker()) || own.equals(w.defender())) out.add(w);
        }
        return out;
    }

    /**
     * Gives the opposing side's name for war commands; with no own nation known it falls back to
     * the attacker's name.
     */
    private String otherName(WnClientState s, WnClientState.WarEntry w) {
        UUID own = s.ownNationId().orElse(null);
        if (own != null && own.equals(w.attacker())) return w.defenderName();
        return w.attackerName();
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        WnUI.panel(gfx, px, py, W, H);
        WnUI.panelHeader(gfx, font, px, py, W, title.getString());

        WnClientState state = WnClientState.get();
        gfx.drawString(font, "Your Wars", px + 8, py + 28, 0xFF6C7787, false);
        gfx.fill(px + 4, py + 38, px + W - 4, py + 39, 0xFF2E3744);

        List<WnClientState.WarEntry> wars = ownWars(state);
        int listH = 170;
        // With 36 px rows in a 170 px viewport, 6 wars give 6 × 36 − 170 = 46 px of scroll, while
        // 4 wars (144 px) give none.
        int maxScroll = Math.max(0, wars.size() * ROW_H - listH);
        scrollOffset = Math.min(scrollOffset, maxScroll);
        gfx.enableScissor(px + 4, py + LIST_Y0, px + W - 4, py + LIST_Y0 + listH);
        for (int i = 0; i < wars.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            if (ry + ROW_H < py + LIST_Y0 || ry > py + LIST_Y0 + listH) continue;
            WnClientState.WarEntry w = wars.get(i);
            gfx.drawString(font, w.attackerName() + "  vs  " + w.defenderName(),
                    px + 8, ry + 4, 0xFFE7EBF1, false);
            String score = "Score " + w.attackerScore() + " - " + w.defenderScore()
                    + "   [" + w.phase() + "]";
            gfx.drawString(font, score, px + 8, ry + 16, 0xFF94A0B0, false);

            // Labels are drawn only with DECLARE_WAR, the permission mouseClicked checks before
            // acting.
            if (state.can(NationPermission.DECLARE_WAR)) {
                if (w.hasPendingPeace()) {
                    drawAction(gfx, px + W - 8, ry, "Accept", 0xFF8AC77D, mouseX, mouseY);
                    // Decline ends 8 px left of Accept's left edge. mouseClicked derives the same
                    // acceptL and declineR bounds, so moving one label means moving both code
                    // paths.
                    drawAction(gfx, px + W - 8 - font.width("Accept") - 8, ry, "Decline",
                            0xFFEF8A7D, mouseX, mouseY);
                } else {
                    drawAction(gfx, px + W - 8, ry, "Propose Peace", 0xFF84B1F0, mouseX, mouseY);
                }
            }
            gfx.fill(px + 4, ry + ROW_H - 1, px + W - 4, ry + ROW_H, 0xFF2E3744);
        }
        gfx.disableScissor();

        if (wars.isEmpty()) {
            gfx.drawCenteredString(font, "Your nation is not at war.", px + W / 2, py + LIST_Y0 + 10, 0xFF94A0B0);
        }

        super.render(gfx, mouseX, mouseY, delta);
    }

    private void drawAction(GuiGraphics gfx, int rightX, int rowY, String label,
                            int color, int mouseX, int mouseY) {
        int w = font.width(label);
        int x = rightX - w;
        // The hover band runs from rowY+4 to rowY+16, the same band mouseClicked tests, while the
        // text itself starts at rowY+6.
        boolean hover = mouseX >= x && mouseX < x + w && mouseY >= rowY + 4 && mouseY < rowY + 16;
        gfx.drawString(font, label, x, rowY + 6, hover ? 0xFFE7EBF1 : color, false);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return super.mouseClicked(mx, my, button);
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        if (mx < px + 4 || mx > px + W - 4) return super.mouseClicked(mx, my, button);

        WnClientState state = WnClientState.get();
        List<WnClientState.WarEntry> wars = ownWars(state);
        int listH = 170;

        for (int i = 0; i < wars.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            // Rows only partly inside the viewport cannot be clicked, and within a row only the 12
            // px action band accepts clicks.
            if (ry < py + LIST_Y0 || ry + ROW_H > py + LIST_Y0 + listH) continue;
            if (my < ry + 4 || my >= ry + 16) continue;
            WnClientState.WarEntry w = wars.get(i);
            // Without the permission the loop moves on. No other row matches the same band, so the
            // click falls through to the base screen.
            if (!state.can(NationPermission.DECLARE_WAR)) continue;

            if (w.hasPendingPeace()) {
                int acceptR = px + W - 8;
                int acceptL = acceptR - font.width("Accept");
                int declineR = acceptL - 8;
                int declineL = declineR - font.width("Decline");
                if (mx >= acceptL && mx < acceptR) {
                    send("war accept-peace " + otherName(state, w));
                    return true;
                }
                if (mx >= declineL && mx < declineR) {
                    // Ask for confirmation before declining the offer.
                    WnConfirmScreen.warning(this, "Decline Peace",
                            "Decline this peace offer? The war continues.",
                            () -> sendCommand("war decline-peace " + otherName(state, w)));
                    return true;
                }
            } else {
                int r = px + W - 8;
                int l = r - font.width("Propose Peace");
                if (mx >= l && mx < r) {
                    send("war propose-peace " + otherName(state, w));
                    return true;
                }
            }
            // A press inside a permitted row's action band that misses every label is still
            // consumed.
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    /**
     * Returns to the parent through onClose even when there is no player to send the command.
     */
    private void send(String cmd) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(cmd);
        }
        onClose();
    }

    // Sends the command without closing the screen.
    private void sendCommand(String cmd) {
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(cmd);
        }
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        return doScroll(amount);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hScroll, double vScroll) {
        return doScroll(vScroll);
    }

    private boolean doScroll(double amount) {
        // Moves in 36 px steps, one per unit of wheel amount, and never goes below 0; the upper
        // bound is applied in render.
        scrollOffset = Math.max(0, scrollOffset - (int)(amount * ROW_H));
        return true;
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    /**
     * Lets the game keep running while this screen is open in single-player.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
