package dev.zendenex.nationsandwars.client.screen.widget;

import dev.zendenex.nationsandwars.client.browser.NationBrowser;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Flat scrolling nation-browser list. Each 28px row shows:
 * colour swatch + nation name, a tier badge on the right, a slim second-line
 * stat subtitle, and a per-row {@link NationBrowser} action button on the right
 * (Join / Apply / Withdraw) — or an "Invite Only" label when no action is
 * allowed.
 *
 * <p>Clicking the action button invokes {@code onCommand} with the command
 * built by {@link NationBrowser#commandFor}.
 */
public final class NationBrowserListWidget extends WnScrollListWidget {

    private static final int ROW_H = 28;
    private static final int BTN_W = 58;
    /**
     * BTN_Y_OFF 13 plus BTN_H 14 ends the button at 27, just above the 1px bottom border at ROW_H
     * - 1.
     */
    private static final int BTN_H = 14;
    /** Vertical offset of the detail line inside the row. */
    private static final int DETAIL_Y_OFF = 15;
    /** Distance from row top to the action button's top edge. */
    private static final int BTN_Y_OFF = 13;

    private final List<WnClientState.NationEntry> entries;
    /**
     * Read on every frame and every click, so changes to this set show without rebuilding the
     * widget.
     */
    private final Set<UUID> appliedNationIds;
    private final Consumer<String> onCommand;

    public NationBrowserListWidget(int width, int height, int x, int y,
                                   List<WnClientState.NationEntry> entries,
                                   Set<UUID> appliedNationIds,
                                   Consumer<String> onCommand) {
        super(width, height, x, y, ROW_H);
        this.entries = entries;
        this.appliedNationIds = appliedNationIds;
        this.onCommand = onCommand;
    }

    @Override
    protected int itemCount() {
        return entries.size();
    }

    @Override
    protected void renderRow(GuiGraphics gfx, Font font, int index, int x, int y, int w,
                             int mouseX, int mouseY) {
        WnClientState.NationEntry n = entries.get(index);
        boolean hovering = mouseX >= x && mouseX < x + w
                && mouseY >= y && mouseY < y + ROW_H;

        // Hover fill (very subtle).
        if (hovering) {
            gfx.fill(x, y, x + w, y + ROW_H, 0x22FFFFFF);
        }

        // Colour swatch.
        int swatchX = x + 3;
        int swatchY = y + 3;
        WnUI.fill(gfx, swatchX, swatchY, 8, 8, n.color() | 0xFF000000);
        WnUI.stroke(gfx, swatchX, swatchY, 8, 8, 0xFF3A4453);

        // Name (white).
        int nameX = swatchX + 12;
        gfx.drawString(font, n.displayName(), nameX, y + 3, 0xFFE7EBF1, false);

        // Tier badge, right-aligned.
        String tierText = n.tier().displayName().toUpperCase(Locale.US);
        int badgeW = font.width(tierText) + 16;
        int badgeX = x + w - 3 - badgeW;
        WnUI.badge(gfx, font, badgeX, y + 2, tierText, WnUI.tierTone(n.tier()));

        // Detail line: "Lv <n> · <m> members · <c>/<cap> claims".
        String detail = "Lv " + n.level()
                + "  ·  " + n.memberCount() + (n.memberCount() == 1 ? " member" : " members")
                + "  ·  " + n.claimCount() + "/" + n.claimCap() + " claims";
        gfx.drawString(font, detail, nameX, y + DETAIL_Y_OFF, 0xFF6C7787, false);

        // Action button (or "Invite Only" label) right-anchored.
        boolean applied = appliedNationIds.contains(n.nationId());
        // Recomputed each frame from the entry and the applied flag, so no action state is cached.
        NationBrowser.Action action = NationBrowser.actionFor(n, applied);
        if (action == NationBrowser.Action.NONE) {
            String label = "Invite Only";
            // Right-aligned on the detail line, in the slot the button would use.
            gfx.drawString(font, label, x + w - 3 - font.width(label),
                    y + DETAIL_Y_OFF, 0xFF6C7787, false);
        } else {
            int[] rect = actionRect(x, y, w);
            WnUI.Variant variant = switch (action) {
                case JOIN -> WnUI.Variant.SUCCESS;
                case APPLY -> WnUI.Variant.PRIMARY;
                case WITHDRAW -> WnUI.Variant.DANGER;
                // Never reached because NONE is handled above; the case keeps the switch
                // exhaustive.
                case NONE -> WnUI.Variant.NEUTRAL;
            };
            WnUI.State st = WnUI.hovered(mouseX, mouseY, rect[0], rect[1], BTN_W, BTN_H)
                    ? WnUI.State.HOVER : WnUI.State.NORMAL;
            WnUI.button(gfx, font, rect[0], rect[1], BTN_W, BTN_H,
                    actionLabel(action), variant, st);
        }

        // Bottom border.
        gfx.fill(x, y + ROW_H - 1, x + w, y + ROW_H, 0xFF2E3744);
    }

    private static String actionLabel(NationBrowser.Action action) {
        return switch (action) {
            case JOIN -> "Join";
            case APPLY -> "Apply";
            case WITHDRAW -> "Withdraw";
            // Never shown, since NONE rows draw the "Invite Only" label instead.
            case NONE -> "";
        };
    }

    /** Action button top-left corner (right-anchored). Layout: {@code [x, y]}. */
    private int[] actionRect(int rowX, int rowY, int rowW) {
        // Shares the right edge margin (3px) with the tier badge; the badge sits on the first line
        // and the button on the second.
        return new int[]{rowX + rowW - 3 - BTN_W, rowY + BTN_Y_OFF};
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        if (!isMouseOver(mx, my)) return false;
        int start = startIdx();
        int row = start + (int) ((my - getY()) / ROW_H);
        if (row < 0 || row >= entries.size()) return false;

        WnClientState.NationEntry n = entries.get(row);
        boolean applied = appliedNationIds.contains(n.nationId());
        // Recomputed at click time so the command matches the button that was drawn.
        NationBrowser.Action action = NationBrowser.actionFor(n, applied);
        if (action == NationBrowser.Action.NONE) return false;

        int rowTop = getY() + (row - start) * ROW_H;
        // Must use the same row width as renderRow, or the hit area drifts from the drawn button.
        int[] rect = actionRect(getX(), rowTop, width - rowInset());
        if (!WnUI.hovered(mx, my, rect[0], rect[1], BTN_W, BTN_H)) return false;

        // A null command still consumes the click but sends nothing.
        String cmd = NationBrowser.commandFor(action, n.name());
        if (cmd != null && onCommand != null) {
            onCommand.accept(cmd);
        }
        return true;
    }
}
