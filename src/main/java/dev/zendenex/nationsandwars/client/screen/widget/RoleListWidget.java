/*
 * Draws a scrollable list of nation roles, one 16px row each, highlighting the role whose id
 * equals the selected id and passing the role id of a left-clicked row to a callback. The base
 * class decides which rows are visible and calls renderRow for each one. mouseClicked maps the
 * click's y position to a row using the same clamped scroll start, so the row clicked is the row
 * drawn there. The widget keeps the list and selection it was built with and never changes them,
 * so a new selection shows only once the caller builds a new widget.
 */
package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Compact, scrollable role list — number, small swatch, name and
 * perm-count badge on a single row.
 */
public final class RoleListWidget extends WnScrollListWidget {

    private static final int ROW_H = 16;
    private static final int BG_SELECTED = 0xFF1F2530;
    private static final int ACCENT_SELECTED = 0xFF3B72C9;
    private static final int BG_HOVER = 0x22FFFFFF;
    private static final int TEXT_DIM = 0xFF6C7787;
    private static final int TEXT_PRIMARY = 0xFF94A0B0;
    private static final int TEXT_SELECTED = 0xFFE7EBF1;

    private final List<WnClientState.RoleEntry> roles;
    private final UUID selectedRoleId;
    private final Consumer<UUID> onSelect;

    public RoleListWidget(int width, int height, int x, int y,
                          List<WnClientState.RoleEntry> roles,
                          UUID selectedRoleId,
                          Consumer<UUID> onSelect) {
        super(width, height, x, y, ROW_H);
        this.roles = roles;
        this.selectedRoleId = selectedRoleId;
        this.onSelect = onSelect;
    }

    @Override protected int itemCount() { return roles.size(); }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w, int mouseX, int mouseY) {
        WnClientState.RoleEntry role = roles.get(index);
        // A null selectedRoleId selects no row, because UUID.equals(null) is false.
        boolean selected = role.roleId().equals(selectedRoleId);
        // Hover is turned off on the selected row so that its highlight is not painted over.
        boolean hovering = !selected
                && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + ROW_H;

        // Background
        if (selected) {
            WnUI.fill(gfx, x, y, w, ROW_H, BG_SELECTED);
            gfx.fill(x, y, x + 2, y + ROW_H, ACCENT_SELECTED);
        } else if (hovering) {
            gfx.fill(x, y, x + w, y + ROW_H, BG_HOVER);
        }

        // Rank number, starting at 2
        String rankText = (index + 2) + ".";
        // The selected row's text starts 2px further right to clear the 2px accent stripe at its
        // left edge.
        int textX = x + (selected ? 5 : 3);
        gfx.drawString(font, rankText, textX, y + 4, TEXT_DIM, false);

        // Color swatch
        int swatchX = textX + font.width("99.") + 3;
        // swatchX is based on the width of "99.", so swatches line up across rows whatever the
        // width of each rank number, up to two digits.
        int swatchSize = 7;
        // (16 - 7) / 2 = 4, so the swatch spans y+4 to y+11; OR-ing in 0xFF000000 makes a role
        // color that lacks an alpha byte fully opaque.
        WnUI.fill(gfx, swatchX, y + (ROW_H - swatchSize) / 2, swatchSize, swatchSize, role.color() | 0xFF000000);
        WnUI.stroke(gfx, swatchX, y + (ROW_H - swatchSize) / 2, swatchSize, swatchSize, 0xFF3A4453);

        // Role name (truncate long names so permission count stays visible)
        int nameX = swatchX + swatchSize + 4;
        // For example, with w = 120 and nameX - x = 30, the name gets 56px.
        int maxNameW = w - (nameX - x) - 34; // leave room for permission count on the right
        String name = role.name();
        if (font.width(name) > maxNameW) {
            // Trims one character at a time until the name plus ".." fits, but always keeps at
            // least one character, so a very narrow row can still overflow.
            while (name.length() > 1 && font.width(name + "..") > maxNameW) {
                name = name.substring(0, name.length() - 1);
            }
            name += "..";
        }
        gfx.drawString(font, name, nameX, y + 4, selected ? TEXT_SELECTED : TEXT_PRIMARY, false);

        // Permission count badge
        String countText = role.permissions().size() + (role.permissions().size() == 1 ? " perm" : " perms");
        // The badge is right-aligned 3px from the row's right edge; exactly one permission reads
        // "1 perm".
        gfx.drawString(font, countText, x + w - 3 - font.width(countText), y + 4, TEXT_DIM, false);

        // Subtle row separator
        gfx.fill(x, y + ROW_H - 1, x + w, y + ROW_H, 0xFF2E3744);
    }

    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button (0) selects, and only when a callback was given.
        if (button != 0 || onSelect == null) return false;
        if (!isMouseOver(mx, my)) return false;
        // With startIdx() = 3 and a click 37px below the top, 37 / 16 = 2, so the row is 5.
        int row = startIdx() + (int)((my - getY()) / rowHeight());
        // Clicks below the last role in a list shorter than the widget fall outside this range and
        // are not consumed.
        if (row >= 0 && row < roles.size()) {
            onSelect.accept(roles.get(row).roleId());
            return true;
        }
        return false;
    }
}
