package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/**
 * Active-wars list with VS layout, war-progress bar, war-model + time
 * metadata, and per-row action buttons for wars the player's nation is
 * part of, shown only when the player can {@code DECLARE_WAR}:
 *
 * <ul>
 *   <li>If a peace offer is pending → "Accept Peace" + "Decline Peace"
 *       buttons</li>
 *   <li>Otherwise → "Propose Peace" button that runs
 *       {@code war propose-peace &lt;enemy&gt;}</li>
 * </ul>
 *
 * <p>The progress bar shows attacker (red) + defender (blue) score
 * proportionally so war imbalance is visible at a glance.</p>
 */
public final class WarListWidget extends WnScrollListWidget {

    /**
     * The layout fits the 60 px: names at +2, meta at +12, bar at +23..30, scores at +33, buttons
     * at +44..55, separator at +59.
     */
    private static final int ROW_H = 60;
    private static final int TEXT_DIM = 0xFF6C7787;
    private static final int BTN_BG = 0xFF1F2530;
    private static final int BTN_BG_HOV = 0xFF262D39;
    private static final int BTN_BORDER = 0xFF3A4453;
    private static final int BTN_ACCEPT = 0xFF8AC77D;
    private static final int BTN_DECLINE = 0xFFEF8A7D;
    private static final int BTN_PROPOSE = 0xFF84B1F0;
    private static final int BTN_H = 11;

    private final List<WnClientState.WarEntry> wars;
    private final UUID ownNationId;

    /** Hotspot tracked per render pass so mouseClicked can match Buttons. */
    private record Hotspot(int x, int y, int w, int h, String command) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + w && my >= y && my < y + h;
        }
    }

    /**
     * Rebuilt every frame, so clicks match the buttons from the most recent render.
     */
    private final List<Hotspot> hotspots = new ArrayList<>();

    /** Creates the list without a viewer nation, so no action buttons
     *  are shown. */
    public WarListWidget(Minecraft mc, int width, int height, int x, int y,
                         List<WnClientState.WarEntry> wars) {
        // With a null nation, renderActions returns immediately and no buttons or hotspots appear.
        this(mc, width, height, x, y, wars, null);
    }

    public WarListWidget(Minecraft mc, int width, int height, int x, int y,
                         List<WnClientState.WarEntry> wars, UUID ownNationId) {
        super(width, height, x, y, ROW_H);
        this.wars = wars;
        this.ownNationId = ownNationId;
    }

    @Override protected int itemCount() { return wars.size(); }

    /** Extra right inset so the scrollbar sits clear of the rows'
     *  right edge instead of overlapping it. */
    @Override protected int rowInset() { return 8; }

    @Override
    public void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // Reset interactive hotspots — they're rebuilt by drawButton()
        // during the row render pass below.
        hotspots.clear();
        // The clear must precede the row pass, because drawButton appends hotspots while rows
        // render.
        super.renderWidget(gfx, mouseX, mouseY, delta);
    }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w, int mouseX, int mouseY) {
        WnClientState.WarEntry war = wars.get(index);
        boolean hovering = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW_H;
        if (hovering) gfx.fill(x, y, x + w, y + ROW_H, 0x22FFFFFF);

        // Header — "attacker vs defender"
        gfx.drawString(font, war.attackerName(), x + 2, y + 2, 0xFFCC2222, false);
        gfx.drawString(font, "vs", x + w / 2 - 5, y + 2, 0xFF94A0B0, false);
        gfx.drawString(font, war.defenderName(), x + w - 2 - font.width(war.defenderName()), y + 2, 0xFF2244CC, false);

        // Model label + phase tag (left), duration (right)
        String meta = war.warModel() + " · " + war.phase().toLowerCase();
        gfx.drawString(font, meta, x + 2, y + 12, TEXT_DIM, false);
        String time = formatTicks(war.ticks());
        gfx.drawString(font, time, x + w - 2 - font.width(time), y + 12, TEXT_DIM, false);

        // Score progress bar with both sides
        int barW = w - 4;
        // Max(1, …) avoids division by zero when both scores are 0, which leaves the bar empty.
        int total = Math.max(1, war.attackerScore() + war.defenderScore());
        gfx.fill(x + 2, y + 23, x + 2 + barW, y + 30, 0xFF111111);
        // Example: barW 100 with scores 30 and 10 gives 75 px red and 25 px blue. Integer rounding
        // can leave a dark pixel gap between them.
        int aw = barW * war.attackerScore() / total;
        if (aw > 0) gfx.fill(x + 2, y + 23, x + 2 + aw, y + 30, 0xFFCC2222);
        int dw = barW * war.defenderScore() / total;
        // The defender segment grows leftward from the bar's right end.
        if (dw > 0) gfx.fill(x + 2 + barW - dw, y + 23, x + 2 + barW, y + 30, 0xFF2244CC);

        // Score labels under the bar
        String attS = "ATK " + war.attackerScore();
        String defS = "DEF " + war.defenderScore();
        gfx.drawString(font, attS, x + 2, y + 33, 0xFFCC2222, false);
        gfx.drawString(font, defS, x + w - 2 - font.width(defS), y + 33, 0xFF2244CC, false);

        // Per-row actions: accept/decline peace if pending, otherwise
        // propose-peace if user can declare war.
        renderActions(gfx, war, x, y + 44, w, mouseX, mouseY);

        // Row separator
        gfx.fill(x, y + ROW_H - 1, x + w, y + ROW_H, 0x33FFFFFF);
    }

    private void renderActions(GuiGraphics gfx, WnClientState.WarEntry war,
                               int x, int y, int w, int mouseX, int mouseY) {
        if (ownNationId == null) return;
        // Buttons appear only on wars where the viewer's nation is the attacker or the defender.
        boolean involved = ownNationId.equals(war.attacker()) || ownNationId.equals(war.defender());
        if (!involved) return;

        // Permission gate: peace actions require DECLARE_WAR.
        if (!WnClientState.get().can(NationPermission.DECLARE_WAR)) return;

        int bx = x + 2;
        // Each action is aimed at the opposing nation.
        String otherName = ownNationId.equals(war.attacker()) ? war.defenderName() : war.attackerName();
        if (war.hasPendingPeace()) {
            // drawButton returns the next free x, so the two peace buttons sit side by side with a
            // 4 px gap.
            bx = drawButton(gfx, bx, y, "Accept Peace", BTN_ACCEPT, "war accept-peace " + otherName, mouseX, mouseY);
            drawButton(gfx, bx, y, "Decline Peace", BTN_DECLINE, "war decline-peace " + otherName, mouseX, mouseY);
        } else {
            drawButton(gfx, bx, y, "Propose Peace", BTN_PROPOSE, "war propose-peace " + otherName, mouseX, mouseY);
        }
    }

    private int drawButton(GuiGraphics gfx, int x, int y, String label, int fg, String command, int mouseX, int mouseY) {
        Font font = Minecraft.getInstance().font;
        // 4 px of padding on each side of the label.
        int w = font.width(label) + 8;
        boolean hov = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + BTN_H;
        gfx.fill(x, y, x + w, y + BTN_H, hov ? BTN_BG_HOV : BTN_BG);
        gfx.fill(x, y, x + w, y + 1, BTN_BORDER);
        gfx.fill(x, y + BTN_H - 1, x + w, y + BTN_H, BTN_BORDER);
        gfx.drawString(font, label, x + 4, y + 2, fg, false);
        // Only register hotspots for buttons fully inside the visible
        // scroll region.
        if (y >= getY() && y + BTN_H <= getY() + height) {
            // A button clipped by the scroll region is still drawn but is not clickable.
            hotspots.add(new Hotspot(x, y, w, BTN_H, command));
        }
        return x + w + 4;
    }

    public boolean mouseClicked(double mx, double my, int button) {
        // The widget bounds check also stops clicks on a button's hidden part, outside the
        // scissor, from firing.
        if (button != 0 || !isMouseOver(mx, my)) return false;
        for (Hotspot h : hotspots) {
            if (h.contains(mx, my)) {
                // "Decline Peace" throws away another nation's peace
                // offer — confirm first so a mis-click doesn't. The
                // other action buttons run on a single click.
                if (h.command().startsWith("war decline-peace ")) {
                    Screen current = Minecraft.getInstance().screen;
                    // With no current screen the click is consumed, but nothing is sent and no
                    // confirmation appears.
                    if (current != null) {
                        WnConfirmScreen.warning(
                                current, "Decline Peace",
                                "Decline this peace offer? The war continues.",
                                () -> sendCommand(h.command()));
                    }
                } else {
                    sendCommand(h.command());
                }
                // The first matching hotspot wins. True is returned even when the command waits on
                // confirmation.
                return true;
            }
        }
        return false;
    }

    private static void sendCommand(String command) {
        Minecraft mc = Minecraft.getInstance();
        // Without a player or connection the command is silently dropped.
        if (mc.player != null && mc.player.connection != null) {
            mc.player.connection.sendCommand(command);
        }
    }

    private static String formatTicks(int ticks) {
        // Assumes 20 ticks per second. For example, 75000 ticks = 3750 s = 62 m, shown as "1h 2m".
        // Seconds are dropped once hours appear.
        int s = ticks / 20;
        int m = s / 60;
        int h = m / 60;
        if (h > 0) return (h + "h " + (m % 60) + "m");
        if (m > 0) return (m + "m " + (s % 60) + "s");
        return s + "s";
    }
}
