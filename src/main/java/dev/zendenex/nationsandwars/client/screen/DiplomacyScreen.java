/*
 * Shows how the player's nation stands with every other known nation as a scrollable list, and
 * turns a click on a row into a nation command sent over the player's connection. Both render and
 * mouseClicked rebuild the same rows from the current WnClientState through buildRows. Both also
 * recompute the centred panel origin and the row bands from the same constants, so clicks land on
 * the row that was drawn only while the two stay in step. scrollOffset is the only state the
 * screen keeps itself: doScroll changes it and render clamps it.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Lists the other known nations grouped by relation (incoming and outgoing
 * ally requests, allies, enemies, neutral) and runs the matching nation
 * command when a row is clicked.
 *
 * <p>Clicking an existing ally asks for confirmation before breaking the alliance.
 * Clicking an enemy makes peace; clicking a neutral nation requests an alliance.
 */
public final class DiplomacyScreen extends WnScreenBase {

    private static final int LABEL     = 0xFF6C7787;
    private static final int TEXT      = 0xFF94A0B0;
    private static final int DIVIDER   = 0xFF2E3744;

    private static final int W      = 320;
    private static final int H      = 240;
    private static final int PAD    = 6;
    private static final int CLOSE_W = 50, CLOSE_H = 16;

    private final Screen parent;

    /**
     * name is the plain nation name used in commands, or "?" when the nation is unknown; tag and
     * tone style the status badge; action is the key that picks both the hover hint and the click
     * command.
     */
    private record Row(String name, UUID id, String tag, WnUI.Tone tone, String action) {}

    /**
     * Pixels the list is scrolled down. doScroll only keeps it at or above zero; the upper bound
     * is applied in render.
     */
    private int scrollOffset = 0;
    private static final int ROW_H    = 22;
    private static final int LIST_Y0  = 46;

    public DiplomacyScreen(Screen parent) {
        super(Component.literal("Diplomacy"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int px = (width  - W) / 2;
        int py = (height - H) / 2;

        addRenderableWidget(new WnButton(px + W - PAD - CLOSE_W, py + H - PAD - CLOSE_H,
                CLOSE_W, CLOSE_H, "Close", WnUI.Variant.GHOST, this::onClose));
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        int px = (width  - W) / 2;
        int py = (height - H) / 2;
        WnUI.panel(gfx, px, py, W, H);
        WnUI.panelHeader(gfx, font, px, py, W, "Diplomacy");

        WnClientState state = WnClientState.get();
        List<Row> rows = buildRows(state);

        // Column header.
        gfx.drawString(font, "NATION", px + 8,  py + 28, LABEL, false);
        gfx.drawString(font, "STATUS", px + 160, py + 28, LABEL, false);
        gfx.fill(px + 4, py + 38, px + W - 4, py + 39, DIVIDER);

        // Scrollable list area.
        int listH = 170;
        // Content height minus the 170 px viewport: 10 rows give 10 × 22 − 170 = 50 px of scroll,
        // while 7 rows (154 px) fit and give 0.
        int maxScroll = Math.max(0, rows.size() * ROW_H - listH);
        // Clamping here rather than in doScroll pulls back an offset that a wheel pushed past the
        // end, and also corrects it when the list shrinks between frames.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        gfx.enableScissor(px + 4, py + LIST_Y0, px + W - 4, py + LIST_Y0 + listH);
        for (int i = 0; i < rows.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            // Skips rows lying wholly outside the viewport; rows across an edge are still drawn
            // and cut off by the scissor.
            if (ry + ROW_H < py + LIST_Y0 || ry > py + LIST_Y0 + listH) continue;
            Row row = rows.get(i);
            boolean hover = mouseX >= px + 4 && mouseX < px + W - 4 &&
                            mouseY >= ry   && mouseY < ry + ROW_H;
            if (hover) gfx.fill(px + 4, ry, px + W - 4, ry + ROW_H, 0x22FFFFFF);

            // Nation color dot.
            int color = state.nationById(row.id()).map(n -> n.color()).orElse(LABEL);
            // OR-ing in 0xFF000000 forces full alpha, so a colour stored without an alpha byte
            // still paints an opaque square.
            gfx.fill(px + 8, ry + 5, px + 16, ry + 13, color | 0xFF000000);

            // Name.
            String nationDisplay = state.nationById(row.id())
                    .map(n -> n.displayName()).orElse(row.name());
            gfx.drawString(font, nationDisplay, px + 20, ry + 5, 0xFFE7EBF1, false);

            // Status badge.
            WnUI.badge(gfx, font, px + 160, ry + 3, row.tag(), row.tone());

            // Action label (shown as tooltip-like text on hover).
            if (hover) {
                // Actionable hints need MANAGE_DIPLOMACY, the same check mouseClicked makes before
                // sending anything; the outgoing "pending" hint shows regardless because it offers
                // no action.
                boolean canManage = state.can(NationPermission.MANAGE_DIPLOMACY);
                String hint = switch (row.action()) {
                    case "accept"  -> canManage ? "[Click: Accept]" : null;
                    case "revoke"  -> canManage ? "[Click: Revoke]" : null;
                    case "request" -> canManage ? "[Click: Request Ally]" : null;
                    case "neutral" -> canManage ? "[Click: Make Peace]" : null;
                    case "pending" -> "Awaiting response...";
                    default        -> null;
                };
                if (hint != null) {
                    gfx.drawString(font, hint, px + W - 4 - font.width(hint), ry + 5, LABEL, false);
                }
            }
            // Row separator.
            gfx.fill(px + 4, ry + ROW_H - 1, px + W - 4, ry + ROW_H, DIVIDER);
        }
        gfx.disableScissor();

        if (rows.isEmpty())
            gfx.drawCenteredString(font, "No other nations.", px + W / 2, py + LIST_Y0 + 10, TEXT);

        // Called after the panel and list are drawn, so whatever the base screen paints lands on
        // top of them.
        super.render(gfx, mouseX, mouseY, delta);
    }

    /**
     * Row order is fixed: incoming requests, outgoing requests, allies, enemies, then nations with
     * no relation. mouseClicked maps a row index back to an entry through this same order.
     */
    private List<Row> buildRows(WnClientState state) {
        List<Row> rows = new ArrayList<>();
        // Incoming ally requests at top.
        for (UUID nid : state.pendingAllyIn()) {
            String name = state.nationById(nid).map(WnClientState.NationEntry::name).orElse("?");
            rows.add(new Row(name, nid, "INCOMING", WnUI.Tone.WARNING, "accept"));
        }
        // Outgoing requests.
        for (UUID nid : state.pendingAllyOut()) {
            String name = state.nationById(nid).map(WnClientState.NationEntry::name).orElse("?");
            rows.add(new Row(name, nid, "OUTGOING", WnUI.Tone.INFO, "pending"));
        }
        // Allies.
        for (WnClientState.RelationEntry rel : state.relations()) {
            if (rel.state() != RelationState.ALLY) continue;
            String name = state.nationById(rel.nationId()).map(WnClientState.NationEntry::name).orElse("?");
            rows.add(new Row(name, rel.nationId(), "ALLY", WnUI.Tone.SUCCESS, "revoke"));
        }
        // Enemies.
        for (WnClientState.RelationEntry rel : state.relations()) {
            if (rel.state() != RelationState.ENEMY) continue;
            String name = state.nationById(rel.nationId()).map(WnClientState.NationEntry::name).orElse("?");
            rows.add(new Row(name, rel.nationId(), "ENEMY", WnUI.Tone.DANGER, "neutral"));
        }
        // Known nations with no relation yet.
        for (WnClientState.NationEntry n : state.knownNations()) {
            if (state.ownNationId().map(own -> own.equals(n.nationId())).orElse(false)) continue;
            // Any relation entry, whatever its state, keeps a nation out of the neutral section,
            // as does a pending request either way. The neutral rows therefore never repeat a
            // nation listed above.
            boolean hasRel = state.relations().stream()
                    .anyMatch(r -> r.nationId().equals(n.nationId()));
            boolean pendOut = state.pendingAllyOut().contains(n.nationId());
            boolean pendIn  = state.pendingAllyIn().contains(n.nationId());
            if (!hasRel && !pendOut && !pendIn) {
                rows.add(new Row(n.name(), n.nationId(), "NEUTRAL", WnUI.Tone.NEUTRAL, "request"));
            }
        }
        return rows;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the primary button is handled here; other buttons, and clicks outside the list's
        // left and right edges, go to the base screen.
        if (button != 0) return super.mouseClicked(mx, my, button);
        int px = (width  - W) / 2;
        int py = (height - H) / 2;

        if (mx < px + 4 || mx > px + W - 4) return super.mouseClicked(mx, my, button);

        WnClientState state = WnClientState.get();
        List<Row> rows = buildRows(state);
        int listH = 170;

        for (int i = 0; i < rows.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            if (my < ry || my >= ry + ROW_H) continue;
            // A row cut off at the viewport edge cannot be clicked, even though its visible part
            // is drawn and highlighted.
            if (ry < py + LIST_Y0 || ry + ROW_H > py + LIST_Y0 + listH) continue;
            Row row = rows.get(i);
            // Without permission the click is still consumed, so it never reaches
            // super.mouseClicked, but no command is sent.
            if (!state.can(NationPermission.MANAGE_DIPLOMACY)) return true;
            if ("revoke".equals(row.action())) {
                // Ask for confirmation before breaking the alliance.
                WnConfirmScreen.warning(this, "Break Alliance",
                        "Break your alliance with " + row.name() + "? This immediately " +
                        "ends mutual claim-build access and any obligation to assist each " +
                        "other in war.",
                        () -> sendCommand("nation ally revoke " + row.name()));
                return true;
            }
            // Commands use row.name(), not the display name drawn in the row. "pending" maps to
            // null, so that click is swallowed with nothing sent.
            String cmd = switch (row.action()) {
                case "accept"  -> "nation ally accept " + row.name();
                case "request" -> "nation ally request " + row.name();
                case "neutral" -> "nation neutral " + row.name();
                default        -> null;
            };
            if (cmd != null) sendCommand(cmd);
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    public boolean mouseScrolled(double mx, double my, double amount) {
        return doScroll(amount);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hScroll, double vScroll) {
        return doScroll(vScroll);
    }

    private boolean doScroll(double amount) {
        // Positive amounts scroll toward the top: an amount of 1.0 moves the list up one 22 px
        // row, and the result never drops below 0.
        scrollOffset = Math.max(0, scrollOffset - (int)(amount * ROW_H));
        return true;
    }

    private void sendCommand(String command) {
        if (minecraft != null && minecraft.player != null)
            minecraft.player.connection.sendCommand(command);
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

}
