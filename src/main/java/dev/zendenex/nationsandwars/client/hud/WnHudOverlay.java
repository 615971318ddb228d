/*
 * Draws the nations HUD down the top-left corner from WnClientState: the own nation name chip,
 * then for each active war a title, score bar, model and phase line and, for wars the player's
 * nation fights in, a blinking peace notice, then one labelled bar per active capture. The running
 * y value stacks rows, so the column grows with the number of wars and captures. relOf classifies
 * a territory owner against the player's nation. Nothing is drawn while the GUI is hidden or a
 * screen is open.
 */
package dev.zendenex.nationsandwars.client.hud;

import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class WnHudOverlay {

    /**
     * Colors are ARGB with full alpha.
     */
    public static final int ATT_BAR  = 0xFFCC2222;
    public static final int DEF_BAR  = 0xFF2244CC;
    public static final int SCORE_BG = 0xFF111111;

    public static final int CAP_BAR_BG = 0xFF222222;
    public static final int CAP_BAR_FG = 0xFFFFCC00;

    /**
     * Width in GUI pixels of the score and capture bars, and the minimum background width of a
     * capture label.
     */
    public static final int BAR_W = 80;

    /**
     * Semi-transparent black, alpha 0x99, laid behind text rows.
     */
    private static final int TEXT_SHADOW = 0x99000000;

    public enum Rel { OWN, ALLY, ENEMY, NEUTRAL }

    private WnHudOverlay() {}

    /**
     * Own nation first, then a shared active war, then the stored relation. A relation entry other
     * than ALLY or ENEMY maps to NEUTRAL.
     */
    public static Rel relOf(WnClientState state, UUID owner) {
        if (owner == null) return Rel.NEUTRAL;
        UUID own = state.ownNationId().orElse(null);
        if (own != null && own.equals(owner)) return Rel.OWN;

        if (own != null) {
            for (var war : state.activeWars()) {
                boolean weIn = own.equals(war.attacker()) || own.equals(war.defender());
                boolean theyIn = owner.equals(war.attacker()) || owner.equals(war.defender());
                if (weIn && theyIn) return Rel.ENEMY;
            }
        }
        for (var rel : state.relations()) {
            if (rel.nationId().equals(owner)) {
                if (rel.state() == RelationState.ALLY)  return Rel.ALLY;
                if (rel.state() == RelationState.ENEMY) return Rel.ENEMY;
                return Rel.NEUTRAL;
            }
        }
        return Rel.NEUTRAL;
    }

    public static void render(GuiGraphics gfx) {
        var mc = Minecraft.getInstance();
        if (mc.options.hideGui || mc.screen != null) return;

        var font  = mc.font;
        var state = WnClientState.get();

        int x = 4;
        int y = 4;

        if (state.inNation()) {
            String chip = state.ownNationName().orElse("?");
            // Full alpha is forced; a black RGB falls back to light gray 0xAAAAAA, the same
            // fallback the action bar uses.
            int chipColor = (state.ownColor() & 0xFFFFFF) | 0xFF000000;
            if ((state.ownColor() & 0xFFFFFF) == 0) chipColor = 0xFFAAAAAA;
            int cw = font.width(chip);
            // The backdrop pads 2 pixels left and right and spans y - 1 to y + 9, covering one
            // text row.
            gfx.fill(x - 2, y - 1, x + cw + 2, y + 9, TEXT_SHADOW);
            gfx.drawString(font, chip, x, y, chipColor, false);
            y += 12;
        }

        y += 2;

        for (var war : state.activeWars()) {
            boolean ownAtt = state.ownNationId()
                    .map(id -> id.equals(war.attacker())).orElse(false);
            boolean ownDef = state.ownNationId()
                    .map(id -> id.equals(war.defender())).orElse(false);
            boolean ownIn = ownAtt || ownDef;

            // Attacker gets ⚔ in red, defender ☠ in orange, an unrelated war ◈ in gray.
            String icon = ownIn ? (ownAtt ? "⚔" : "☠") : "◈";
            String title = icon + " " + war.attackerName() + " vs " + war.defenderName();
            int tc = ownIn ? (ownAtt ? 0xFFFF5555 : 0xFFFFAA00) : 0xFFCCCCCC;

            gfx.fill(x - 2, y - 1, x + font.width(title) + 2, y + 9, TEXT_SHADOW);
            gfx.drawString(font, title, x, y, tc, false);
            y += 10;

            // Score bar: attacker share from the left, defender share from the right
            int total = Math.max(1, war.attackerScore() + war.defenderScore());
            gfx.fill(x, y, x + BAR_W, y + 5, SCORE_BG);
            int aw = BAR_W * war.attackerScore() / total;
            if (aw > 0) gfx.fill(x, y, x + aw, y + 5, ATT_BAR);
            int dw = BAR_W * war.defenderScore() / total;
            if (dw > 0) gfx.fill(x + BAR_W - dw, y, x + BAR_W, y + 5, DEF_BAR);

            String scores = war.attackerScore() + " - " + war.defenderScore();
            gfx.drawString(font, scores, x + BAR_W + 3, y - 1, 0xFFCCCCCC, false);
            y += 7;

            String model     = war.warModel() == null ? "" : war.warModel();
            String phaseName = war.phase()    == null ? "" : war.phase();
            if (!phaseName.isEmpty())
                phaseName = phaseName.substring(0, 1).toUpperCase() + phaseName.substring(1).toLowerCase();
            // The middle dot appears only when model and phase are both present; model "Conquest",
            // phase "active" and 3 objectives render as "Conquest · Active · ◈3".
            String phase = model + (model.isEmpty() || phaseName.isEmpty() ? "" : " \u00b7 ") + phaseName;
            if (war.objectives() != null && !war.objectives().isEmpty())
                phase += " \u00b7 \u25c8" + war.objectives().size();
            gfx.drawString(font, phase, x, y, 0xFF8888AA, false);
            y += 10;

            // The peace notice is shown only to nations taking part in that war.
            if (ownIn && war.hasPendingPeace()) {
                // Wall-clock time toggles the colour every 500 ms, independent of the tick rate.
                boolean blinkOn = (System.currentTimeMillis() / 500) % 2 == 0;
                int peaceColor = blinkOn ? 0xFFFFEE55 : 0xFF887722;
                String peace = "\u2708 PEACE PENDING: /war accept-peace";
                gfx.fill(x - 2, y - 1, x + font.width(peace) + 2, y + 9, TEXT_SHADOW);
                gfx.drawString(font, peace, x, y, peaceColor, false);
                y += 10;
            }

            y += 3;
        }

        for (var cap : state.activeCaptures()) {
            // An unknown capturer shows as "?".
            String capName = state.nationById(cap.capturerNationId())
                    .map(WnClientState.NationEntry::name).orElse("?");
            String capLabel = "Capturing: " + capName
                    + " (" + cap.chunkX() + "," + cap.chunkZ() + ")";
            int cw = font.width(capLabel);
            gfx.fill(x - 2, y - 1, x + Math.max(cw, BAR_W) + 2, y + 9, TEXT_SHADOW);
            gfx.drawString(font, capLabel, x, y, CAP_BAR_FG, false);
            y += 10;

            gfx.fill(x, y, x + BAR_W, y + 4, CAP_BAR_BG);
            // The fraction scales to the 80-pixel bar and truncates: 0.5 fills 40 pixels, and
            // anything under 1/80 fills none.
            int filled = (int)(BAR_W * cap.fraction());
            if (filled > 0) gfx.fill(x, y, x + filled, y + 4, CAP_BAR_FG);
            y += 7;
        }
    }
}
