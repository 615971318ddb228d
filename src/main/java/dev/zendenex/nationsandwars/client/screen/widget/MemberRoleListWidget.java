package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Flat scrolling roster list with per-row rank-restricted role assignment.
 * Each 18px row shows a role colour dot, player name (white), role name
 * (grey subtitle), and — for editable rows — a small {@code Assign: <Role>}
 * chip that cycles through the eligible roles whenever clicked.
 */
public final class MemberRoleListWidget extends WnScrollListWidget {

    private static final int ROW_H = 18;
    private static final int CHIP_W = 90;
    private static final int CHIP_H = 14;

    private final List<WnClientState.MemberEntry> entries;
    /** Roles the player may cycle a target through. */
    private final List<WnClientState.RoleEntry> eligibleRoles;
    /** All nation roles — used to look up each member's target-role colour. */
    private final List<WnClientState.RoleEntry> allRoles;
    private final int ownRank;
    private final boolean canAssign;
    /** {@code (playerName, newRoleName)} on each cycle. */
    private final BiConsumer<String, String> onAssign;

    public MemberRoleListWidget(int width, int height, int x, int y,
                                List<WnClientState.MemberEntry> entries,
                                List<WnClientState.RoleEntry> eligibleRoles,
                                List<WnClientState.RoleEntry> allRoles,
                                int ownRank,
                                boolean canAssign,
                                BiConsumer<String, String> onAssign) {
        super(width, height, x, y, ROW_H);
        // Copied because mouseClicked replaces entries in place, so the caller's list is never
        // modified.
        this.entries = new ArrayList<>(entries);
        this.eligibleRoles = eligibleRoles;
        this.allRoles = allRoles;
        this.ownRank = ownRank;
        this.canAssign = canAssign;
        this.onAssign = onAssign;
    }

    @Override
    protected int itemCount() {
        return entries.size();
    }

    /** Whether the assign chip is rendered / clickable for this member row. */
    private boolean editable(WnClientState.MemberEntry m) {
        // Editable only if assigning is allowed, the target is not the leader, the viewer's rank
        // value is strictly lower than the target's (equal ranks cannot edit each other), and
        // there is at least one role to cycle to.
        return canAssign && !m.leader() && ownRank < m.rank()
                && !eligibleRoles.isEmpty();
    }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w,
                             int mouseX, int mouseY) {
        WnClientState.MemberEntry m = entries.get(index);
        boolean hovering = mouseX >= x && mouseX < x + w
                && mouseY >= y && mouseY < y + ROW_H;

        // Hover fill (very subtle).
        if (hovering) {
            gfx.fill(x, y, x + w, y + ROW_H, 0x22FFFFFF);
        }

        // Colour dot for role (uses leadership gold for the leader).
        int dotColor = m.leader() ? 0xFFCFA33A : roleColor(m.roleId());
        WnUI.fill(gfx, x + 2, y + 3, 6, 6, dotColor);

        // Player name + role subtitle.
        gfx.drawString(font, m.playerName(), x + 12, y + 2, 0xFFE7EBF1, false);
        String roleLine = m.leader() ? "Leader" : m.roleName();
        gfx.drawString(font, roleLine, x + 12, y + 11, 0xFF6C7787, false);

        if (editable(m)) {
            int[] rect = chipRect(x, y, w);
            boolean chipHover = WnUI.hovered(mouseX, mouseY, rect[0], rect[1], CHIP_W, CHIP_H);
            String label = "Assign: "
                    + shorten(font, m.roleName(), CHIP_W - 8);
            WnUI.button(gfx, font, rect[0], rect[1], CHIP_W, CHIP_H,
                    label,
                    WnUI.Variant.NEUTRAL,
                    chipHover ? WnUI.State.HOVER : WnUI.State.NORMAL);
        } else if (!m.leader()) {
            // Right-aligned role name for non-editable rows (just informational).
            String label = m.roleName();
            gfx.drawString(font, label, x + w - 3 - font.width(label), y + 6,
                    0xFF4D5867, false);
        }

        // Bottom border.
        gfx.fill(x, y + ROW_H - 1, x + w, y + ROW_H, 0xFF2E3744);
    }

    /** Colour for the target role — lookup; defaults to neutral grey. */
    private int roleColor(UUID roleId) {
        for (WnClientState.RoleEntry r : allRoles) {
            // Comparing from the list side means a null roleId simply finds no match.
            if (r.roleId().equals(roleId)) return r.color();
        }
        // Fallback when the member's role id is not in allRoles.
        return NationCustomRole.DEFAULT_COLOR;
    }

    /** Truncation for the assign chip label. */
    private static String shorten(Font font, String s, int maxW) {
        if (font.width(s) <= maxW) return s;
        String t = s;
        // Drop one char at a time until it fits with an ellipsis.
        while (t.length() > 1 && font.width(t + "..") > maxW) {
            t = t.substring(0, t.length() - 1);
        }
        return t + "..";
    }

    /** Right-anchored assign-chip rect inside the viewport row at {@code (rowX, rowY, rowW)}. */
    private int[] chipRect(int rowX, int rowY, int rowW) {
        return new int[]{rowX + rowW - 3 - CHIP_W, rowY + 2};
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        if (!isMouseOver(mx, my)) return false;
        int start = startIdx();
        int row = start + (int) ((my - getY()) / ROW_H);
        if (row < 0 || row >= entries.size()) return false;
        WnClientState.MemberEntry m = entries.get(row);
        // Rows without a chip swallow nothing, so the click can reach other handlers.
        if (!editable(m)) return false;

        // Top of the clicked row on screen, from its position among the visible rows.
        int rowTop = getY() + (row - start) * ROW_H;
        // Uses the same row width the rows are drawn with, so the hit area lines up with the chip
        // drawn in renderRow.
        int[] rect = chipRect(getX(), rowTop, width - rowInset());
        if (!WnUI.hovered(mx, my, rect[0], rect[1], CHIP_W, CHIP_H)) return false;

        // Cycle to the next eligible role. -1 means the member's current role is
        // outside the eligible list — clicking wraps to the first eligible role.
        int idx = -1;
        for (int i = 0; i < eligibleRoles.size(); i++) {
            if (eligibleRoles.get(i).roleId().equals(m.roleId())) { idx = i; break; }
        }
        // Wraps round, e.g. with 3 eligible roles, index 2 goes to 0.
        int nextIdx = (idx < 0) ? 0 : (idx + 1) % eligibleRoles.size();
        WnClientState.RoleEntry next = eligibleRoles.get(nextIdx);

        // Optimistic local update so a click feels instant.
        int nextRank = Math.max(ownRank, 0) + nextIdx;
        entries.set(row, new WnClientState.MemberEntry(
                m.playerId(), m.playerName(), m.leader(),
                next.roleId(), next.name(), nextRank, m.joinedAt()));
        if (onAssign != null) {
            // The local row is updated before the callback, which gets names rather than ids.
            onAssign.accept(m.playerName(), next.name());
        }
        return true;
    }
}
