/*
 * Renders every NationPermission as a checkbox row under section headers and passes a left-clicked
 * permission and its opposite granted state to a callback. The static block fixes the group order
 * once and fails class initialisation if the group sizes do not add up to the enum's value count.
 * The constructor flattens the groups into one row list of headers and permissions, and renderRow
 * and mouseClicked index that list. fullContentHeight derives the same count from GROUPS. The
 * widget never changes the granted set itself. When inactive, rows are drawn muted with no hover,
 * and clicks are ignored.
 */
package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationPermission;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Dense, scrollable checklist of every {@link NationPermission} — small
 * toggle box + label on a single row. Grouped under section headers in
 * a fixed order (membership → territory → war/diplomacy → administration →
 * other).
 */
public final class RolePermissionListWidget extends WnScrollListWidget {

    private static final int ROW_H = 13;
    private static final int ACCENT = 0xFF4A8C3F;
    private static final int GREEN = 0xFFF1FBEF;
    private static final int TEXT_PRIMARY = 0xFF94A0B0;
    private static final int TEXT_DIM = 0xFF6C7787;

    /**
     * Exactly one of header or perm is set; isHeader relies on header being non-null.
     */
    private record Row(String header, NationPermission perm) {
        static Row header(String h) { return new Row(h, null); }
        static Row perm(NationPermission p) { return new Row(null, p); }
        boolean isHeader() { return header != null; }
    }

    /**
     * A LinkedHashMap keeps insertion order, so headers and their permissions appear in the order
     * of the put calls below.
     */
    private static final Map<String, List<NationPermission>> GROUPS = new LinkedHashMap<>();
    static {
        GROUPS.put("MEMBERSHIP", List.of(
                NationPermission.INVITE_MEMBERS, NationPermission.KICK_MEMBERS, NationPermission.PROMOTE_MEMBERS));
        GROUPS.put("TERRITORY", List.of(
                NationPermission.CLAIM_LAND, NationPermission.UNCLAIM_LAND, NationPermission.SET_HOME));
        GROUPS.put("DIPLOMACY & WAR", List.of(
                NationPermission.DECLARE_WAR, NationPermission.MANAGE_DIPLOMACY));
        GROUPS.put("ADMINISTRATION", List.of(
                NationPermission.MANAGE_SETTINGS, NationPermission.MANAGE_ROLES,
                NationPermission.MANAGE_APPLICANTS, NationPermission.SET_MOTD));
        GROUPS.put("OTHER", List.of(
                NationPermission.ACCESS_ADMIN_CHEST));
        // Every perm must appear in some group, or a newly added one would
        // silently never render in this list.
        int total = GROUPS.values().stream().mapToInt(List::size).sum();
        if (total != NationPermission.values().length) {
            throw new IllegalStateException(
                    "RolePermissionListWidget's GROUPS is missing a NationPermission value");
        }
    }

    /**
     * Built once in the constructor; its indices are the row indices the base class passes to
     * renderRow.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Read on every render and click, so changes the caller makes to this set show on the next
     * frame.
     */
    private final Set<NationPermission> granted;
    private final boolean active;
    private final BiConsumer<NationPermission, Boolean> onToggle;

    public RolePermissionListWidget(int width, int height, int x, int y,
                                    Set<NationPermission> granted,
                                    boolean active,
                                    BiConsumer<NationPermission, Boolean> onToggle) {
        super(width, height, x, y, ROW_H);
        this.granted = granted;
        this.active = active;
        this.onToggle = onToggle;
        // Groups of 3, 3, 2, 4 and 1 give 5 headers plus 13 permissions, so 18 rows.
        for (var group : GROUPS.entrySet()) {
            rows.add(Row.header(group.getKey()));
            for (NationPermission p : group.getValue()) rows.add(Row.perm(p));
        }
    }

    @Override protected int itemCount() { return rows.size(); }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w, int mouseX, int mouseY) {
        Row row = rows.get(index);
        // Headers are plain dim text, with no hover highlight or checkbox.
        if (row.isHeader()) {
            gfx.drawString(font, row.header(), x + 2, y + 2, TEXT_DIM, false);
            return;
        }
        NationPermission perm = row.perm();
        boolean grantedNow = granted.contains(perm);
        // Hover is shown only while the list is active, matching the click guard in mouseClicked.
        boolean hovering = active
                && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW_H;

        if (hovering) gfx.fill(x, y, x + w, y + ROW_H, 0x22FFFFFF);

        // Checkbox
        int boxSize = 8;
        // (13 - 8) / 2 = 2, so the box spans y+2 to y+10.
        int boxY = y + (ROW_H - boxSize) / 2;
        // Granted and active gives green, granted but inactive gives muted grey, and not granted
        // gives a near-black empty box.
        int boxColor = grantedNow ? (active ? ACCENT : 0xFF4D5867) : 0xFF0F1318;
        WnUI.fill(gfx, x + 4, boxY, boxSize, boxSize, boxColor);
        WnUI.stroke(gfx, x + 4, boxY, boxSize, boxSize, active ? 0xFF3A4453 : 0xFF2E3744);
        if (grantedNow) {
            gfx.drawString(font, "x", x + 4 + 2, boxY - 1, active ? GREEN : TEXT_DIM, false);
        }

        int textColor = active ? TEXT_PRIMARY : 0xFF4D5867;
        // The label starts at x + 4 + 8 + 5 = x + 17, just right of the box.
        gfx.drawString(font, prettyPerm(perm), x + 4 + boxSize + 5, y + 2, textColor, false);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        // Left button only, and only when the list is active and has a callback.
        if (button != 0 || !active || onToggle == null) return false;
        if (!isMouseOver(mx, my)) return false;
        // With startIdx() = 4 and a click 30px below the top, 30 / 13 = 2, so the row is 6.
        int row = startIdx() + (int)((my - getY()) / rowHeight());
        if (row < 0 || row >= rows.size()) return false;
        Row r = rows.get(row);
        // Header rows take up space in the list but cannot be clicked.
        if (r.isHeader()) return false;
        // The callback gets the requested new state, the opposite of the permission's current
        // membership in granted.
        onToggle.accept(r.perm(), !granted.contains(r.perm()));
        return true;
    }

    /** Total pixel height if every row/header were rendered — for callers
     *  that size buttons or decide whether scrolling is needed. */
    public static int fullContentHeight() {
        int rows = 0;
        // Each group adds one header row plus one row per permission, so 18 rows give 18 * 13 =
        // 234px.
        for (var g : GROUPS.values()) rows += 1 + g.size();
        return rows * ROW_H;
    }

    private static String prettyPerm(NationPermission perm) {
        // Locale.ROOT keeps the lowercasing the same in every locale; MANAGE_DIPLOMACY becomes
        // "manage diplomacy" and then "Manage diplomacy".
        String s = perm.name().toLowerCase(Locale.ROOT).replace('_', ' ');
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }
}
