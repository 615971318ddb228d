package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Flat scrolling list of the player's pending nation invites and applications.
 * Each 24px row shows a colour swatch + name, then either:
 *
 * <ul>
 *   <li>For an <b>invite</b>: two right-anchored buttons — colour-tagged Accept
 *       (green) and Decline (red) — wired to {@code nation accept|decline <Name>}
 *       on the supplied {@code onCommand} consumer.</li>
 *   <li>For an <b>application</b>: an {@code Applied to: <Name> - awaiting
 *       approval} label with a warning-tone "PENDING" badge on the right.</li>
 * </ul>
 *
 * <p>Use the static factories on {@link Row} to build rows from a resolved
 * {@link WnClientState.InviteEntry} or a pending application nation name —
 * they pre-bake the chat command so the click handler is one-line.
 */
public final class NotificationsListWidget extends WnScrollListWidget {

    /**
     * 24px rows: the 8px swatch sits at y + 8 and the 14px buttons at y + 5, both centred.
     */
    private static final int ROW_H = 24;

    /** Button width — Accept/Decline are 44px each with a 2px gap, anchored right. */
    private static final int BTN_W = 44;
    private static final int BTN_H = 14;
    private static final int BTN_GAP = 2;

    /**
     * A single row in the notifications list. {@code acceptCommand} and
     * {@code declineCommand} are the chat text fired on click — left
     * {@code null} for application-only rows (no action).
     */
    public record Row(String label, Optional<WnClientState.NationEntry> nation,
                      boolean actionable, String acceptCommand, String declineCommand) {

        /** Build a row for a nation invite. Name shown is the resolved nation's
         * display name when available, else the raw invite name. */
        public static Row invite(WnClientState.InviteEntry invite,
                                 Optional<WnClientState.NationEntry> nation) {
            String label = nation.map(WnClientState.NationEntry::displayName)
                    .orElse(invite.nationName());
            // Commands use the raw invite name, not the resolved display name shown in the label.
            return new Row(label, nation, true,
                    "nation accept " + invite.nationName(),
                    "nation decline " + invite.nationName());
        }

        /** Build a row for a player's pending application. Same resolution rules
         * as {@link #invite(WnClientState.InviteEntry, Optional)}. */
        public static Row application(String nationName,
                                      Optional<WnClientState.NationEntry> nation) {
            String label = nation.map(WnClientState.NationEntry::displayName)
                    .orElse(nationName);
            // Null commands stay unreachable because actionable is false, which mouseClicked
            // checks before sending.
            return new Row(label, nation, false, null, null);
        }
    }

    private final List<Row> rows;
    private final Consumer<String> onCommand;

    public NotificationsListWidget(int width, int height, int x, int y,
                                   List<Row> rows,
                                   Consumer<String> onCommand) {
        super(width, height, x, y, ROW_H);
        this.rows = rows;
        this.onCommand = onCommand;
    }

    @Override
    protected int itemCount() {
        return rows.size();
    }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w,
                             int mouseX, int mouseY) {
        Row row = rows.get(index);
        boolean hovering = mouseX >= x && mouseX < x + w
                && mouseY >= y && mouseY < y + ROW_H;

        if (hovering) {
            gfx.fill(x, y, x + w, y + ROW_H, 0x22FFFFFF);
        }

        // Colour swatch — pull the nation's tint when known.
        int swatchX = x + 3;
        int swatchY = y + 8;
        // Unresolved nations fall back to the border grey; the alpha is forced below either way.
        int color = row.nation().map(WnClientState.NationEntry::color).orElse(0xFF3A4453);
        WnUI.fill(gfx, swatchX, swatchY, 8, 8, color | 0xFF000000);
        WnUI.stroke(gfx, swatchX, swatchY, 8, 8, 0xFF3A4453);

        int textX = swatchX + 12;
        // Centres the text line, e.g. (24 - 9) / 2 = 7 for a 9px line height.
        int textY = y + (ROW_H - font.lineHeight) / 2;

        if (row.actionable()) {
            // Invite row: name + Accept / Decline buttons anchored right.
            gfx.drawString(font, row.label(), textX, textY, 0xFFE7EBF1, false);
            int[] acceptRect = acceptRect(x, y, w);
            int[] declineRect = declineRect(x, y, w);
            WnUI.State acceptSt = WnUI.hovered(mouseX, mouseY, acceptRect[0], acceptRect[1],
                    BTN_W, BTN_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.State declineSt = WnUI.hovered(mouseX, mouseY, declineRect[0], declineRect[1],
                    BTN_W, BTN_H) ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.button(gfx, font, acceptRect[0], acceptRect[1], BTN_W, BTN_H,
                    "Accept", WnUI.Variant.SUCCESS, acceptSt);
            WnUI.button(gfx, font, declineRect[0], declineRect[1], BTN_W, BTN_H,
                    "Decline", WnUI.Variant.DANGER, declineSt);
        } else {
            // Application row: grey "Applied to: X - awaiting approval" + warning badge.
            gfx.drawString(font, "Applied to: " + row.label()
                    + " - awaiting approval", textX, textY, 0xFF6C7787, false);
            String badgeText = "PENDING";
            int badgeW = font.width(badgeText) + 16;
            // Badge top is centred using line height plus 4, e.g. (24 - 9 - 4) / 2 = 5.
            WnUI.badge(gfx, font, x + w - 3 - badgeW, y + (ROW_H - font.lineHeight - 4) / 2,
                    badgeText, WnUI.Tone.WARNING);
        }

        // Bottom border.
        gfx.fill(x, y + ROW_H - 1, x + w, y + ROW_H, 0xFF2E3744);
    }

    /** Accept-button rect inside a row that spans {@code (rowX, rowY, rowW)}. */
    private int[] acceptRect(int rowX, int rowY, int rowW) {
        // Accept sits left of Decline with BTN_GAP between them; for rowW 200, Accept spans 107 to
        // 151 and Decline 153 to 197, leaving a 3px right margin.
        return new int[]{rowX + rowW - 3 - BTN_W * 2 - BTN_GAP, rowY + 5};
    }

    /** Decline-button rect, right-anchored. */
    private int[] declineRect(int rowX, int rowY, int rowW) {
        return new int[]{rowX + rowW - 3 - BTN_W, rowY + 5};
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        if (!isMouseOver(mx, my)) return false;
        int start = startIdx();
        int row = start + (int) ((my - getY()) / ROW_H);
        if (row < 0 || row >= rows.size()) return false;
        Row r = rows.get(row);
        // Guards application rows, whose commands are null, from ever reaching onCommand.
        if (!r.actionable()) return false;

        int rowTop = getY() + (row - start) * ROW_H;
        // Same row width as renderRow receives, so the button rects match what was drawn.
        int w = width - rowInset();
        int[] acceptRect = acceptRect(getX(), rowTop, w);
        // The two rects are 2px apart and never overlap, so checking Accept first is unambiguous.
        if (WnUI.hovered(mx, my, acceptRect[0], acceptRect[1], BTN_W, BTN_H)) {
            if (onCommand != null) onCommand.accept(r.acceptCommand());
            return true;
        }
        int[] declineRect = declineRect(getX(), rowTop, w);
        if (WnUI.hovered(mx, my, declineRect[0], declineRect[1], BTN_W, BTN_H)) {
            if (onCommand != null) onCommand.accept(r.declineCommand());
            return true;
        }
        // Clicks on an invite row outside both buttons fall through.
        return false;
    }
}
