package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.leaderboard.NationLeaderboard;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Flat scrolling leaderboard list. Each 18px row shows:
 * left border accent for own nation, {@code #rank}, a colour swatch + nation
 * name, a tier badge on the right, and the metric value to the far right.
 * Clicking a row invokes {@code onRowClick} with the clicked nation's id;
 * empty space produces no selection.
 */
public final class LeaderboardListWidget extends WnScrollListWidget {

    /**
     * Row pitch; used both for drawing and for turning a click's y offset into a row index in
     * mouseClicked.
     */
    private static final int ROW_H = 18;

    private final List<NationLeaderboard.Entry> entries;
    private final NationLeaderboard.Metric metric;
    private final UUID ownNationId;
    private final Consumer<UUID> onRowClick;

    public LeaderboardListWidget(int width, int height, int x, int y,
                                 List<NationLeaderboard.Entry> entries,
                                 NationLeaderboard.Metric metric,
                                 UUID ownNationId,
                                 Consumer<UUID> onRowClick) {
        super(width, height, x, y, ROW_H);
        this.entries = entries;
        this.metric = metric;
        this.ownNationId = ownNationId;
        this.onRowClick = onRowClick;
    }

    @Override
    protected int itemCount() {
        return entries.size();
    }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w,
                             int mouseX, int mouseY) {
        NationLeaderboard.Entry entry = entries.get(index);
        WnClientState.NationEntry nation = entry.nation();
        boolean hovering = mouseX >= x && mouseX < x + w
                && mouseY >= y && mouseY < y + ROW_H;
        // A null ownNationId means no row gets the own-nation accent or indent.
        boolean own = ownNationId != null && ownNationId.equals(nation.nationId());

        // Hover fill (very subtle).
        if (hovering) {
            gfx.fill(x, y, x + w, y + ROW_H, 0x22FFFFFF);
        }
        // Own-nation left accent strip (nation colour, full alpha).
        if (own) {
            // OR-ing in 0xFF000000 forces full alpha, so an RGB-only nation colour still draws
            // opaque.
            gfx.fill(x, y, x + 2, y + ROW_H, nation.color() | 0xFF000000);
        }

        // Own rows shift text 2px further right so it clears the 2px accent strip.
        int textX = x + (own ? 5 : 3);

        // Rank.
        String rankText = "#" + entry.rank();
        gfx.drawString(font, rankText, textX, y + 4, 0xFF6C7787, false);
        // Offset by the width of "#88" rather than the real rank text, so swatches and names line
        // up in one column whatever the rank's digit count.
        int swatchX = textX + font.width("#88") + 4;

        // Colour swatch + name.
        WnUI.fill(gfx, swatchX, y + 4, 9, 9, nation.color() | 0xFF000000);
        WnUI.stroke(gfx, swatchX, y + 4, 9, 9, 0xFF3A4453);
        int nameX = swatchX + 13;
        gfx.drawString(font, nation.displayName(), nameX, y + 4, 0xFFE7EBF1, false);

        // Right side: tier badge + metric value (laid out right-to-left).
        String tierText = nation.tier().displayName().toUpperCase(Locale.US);
        int badgeW = font.width(tierText) + 16;
        // Badge is right-anchored with a 3px margin; its width is computed here so the detail text
        // can be placed to its left.
        int badgeX = x + w - 3 - badgeW;
        WnUI.badge(gfx, font, badgeX, y + 3, tierText, WnUI.tierTone(nation.tier()));

        String detail = NationLeaderboard.detail(nation, metric);
        // Detail text ends 4px left of the badge, laid out right-to-left.
        int detailX = badgeX - 4 - font.width(detail);
        gfx.drawString(font, detail, detailX, y + 4, 0xFF94A0B0, false);

        // Bottom border.
        gfx.fill(x, y + ROW_H - 1, x + w, y + ROW_H, 0x22FFFFFF);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only the left button selects, and a null callback lets clicks pass through unhandled.
        if (button != 0 || onRowClick == null) return false;
        if (!isMouseOver(mx, my)) return false;
        // Visible row offset plus the scroll start; e.g. a click 40px below the top gives 40 / 18
        // = 2, the third visible row.
        int row = startIdx() + (int) ((my - getY()) / ROW_H);
        // Clicks below the last entry select nothing.
        if (row < 0 || row >= entries.size()) return false;
        onRowClick.accept(entries.get(row).nation().nationId());
        return true;
    }
}
