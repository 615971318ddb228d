/*
 * Shows a scrollable, centred panel of nations the player could declare war on, and turns a left
 * click on a row into a confirmed chat command. The target list is rebuilt from the shared
 * WnClientState on every frame and every click, and render and mouseClicked both filter it the
 * same way. scrollOffset is the only state kept between calls, and mouseClicked places rows with
 * the same origin, row height and offset as render. A click opens WnConfirmScreen, and only its
 * confirm callback sends the declare command.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * War declaration target picker. Lists known nations other than the
 * player's own and its allies; clicking a row opens a confirmation
 * naming the target nation before the declare command is sent.
 */
public final class WarDeclarationScreen extends WnScreenBase {

    /**
     * Panel size in GUI pixels; init, render and mouseClicked all centre it with (width - W) / 2
     * and (height - H) / 2.
     */
    private static final int W = 320;
    private static final int H = 240;

    private static final int ROW_H = 22;
    /**
     * Top of the list measured from the panel top, below the column headers and the divider drawn
     * at py + 38.
     */
    private static final int LIST_Y0 = 46;
    private static final int PAD = 6;

    private static final int CLOSE_W = 50;
    private static final int CLOSE_H = 16;

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;
    /**
     * Pixels the list is scrolled down; doScroll keeps it at or above 0 and render lowers it to
     * the current maximum, so it can briefly exceed the maximum until the next frame.
     */
    private int scrollOffset = 0;

    public WarDeclarationScreen(Screen parent) {
        super(Component.literal("Declare War"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        // Close button sits PAD pixels in from the bottom-right corner; the list height computed
        // in render leaves room above it.
        addRenderableWidget(new WnButton(px + W - PAD - CLOSE_W, py + H - PAD - CLOSE_H,
                CLOSE_W, CLOSE_H, "Close", WnUI.Variant.GHOST, this::onClose));
    }

    /** Known nations that are neither the player's own nor allied to it. */
    private List<WnClientState.NationEntry> targets(WnClientState s) {
        List<WnClientState.NationEntry> out = new ArrayList<>();
        for (WnClientState.NationEntry n : s.knownNations()) {
            // The own nation is skipped only when ownNationId is present; with no own nation,
            // every known nation passes this check.
            if (s.ownNationId().map(own -> own.equals(n.nationId())).orElse(false)) continue;
            // Skip existing allies.
            boolean ally = s.relations().stream()
                    .anyMatch(r -> r.nationId().equals(n.nationId())
                            && r.state() == RelationState.ALLY);
            // A nation with no relation entry, or with relations in any state other than ALLY,
            // stays listed.
            if (ally) continue;
            out.add(n);
        }
        return out;
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        WnUI.panel(gfx, px, py, W, H);
        WnUI.panelHeader(gfx, font, px, py, W, title.getString());

        WnClientState state = WnClientState.get();

        // Header columns.
        gfx.drawString(font, "Nation", px + 20, py + 28, 0xFF6C7787, false);
        gfx.drawString(font, "Members", px + W - 130, py + 28, 0xFF6C7787, false);
        gfx.drawString(font, "Claims", px + W - 60, py + 28, 0xFF6C7787, false);
        gfx.fill(px + 4, py + 38, px + W - 4, py + 39, 0xFF2E3744);

        List<WnClientState.NationEntry> rows = targets(state);

        // Visible list height: 240 - 46 - 6 - 16 - 2 = 170 pixels, ending just above the Close
        // button.
        int listH = H - LIST_Y0 - PAD - CLOSE_H - 2;
        // Example: 10 targets take 220 pixels, so maxScroll is 50; with 7 or fewer targets (at
        // most 154 pixels) it is 0 and scrolling has no effect.
        int maxScroll = Math.max(0, rows.size() * ROW_H - listH);
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // The scissor clips partly visible rows to the list area; the skip inside the loop avoids
        // drawing rows that lie wholly outside it.
        gfx.enableScissor(px + 4, py + LIST_Y0, px + W - 4, py + LIST_Y0 + listH);
        for (int i = 0; i < rows.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            if (ry + ROW_H < py + LIST_Y0 || ry > py + LIST_Y0 + listH) continue;
            WnClientState.NationEntry n = rows.get(i);
            // Hover also requires the cursor inside the list area, so the clipped-away part of a
            // partly visible row is never highlighted.
            boolean hover = mouseX >= px + 4 && mouseX < px + W - 4
                    && mouseY >= ry && mouseY < ry + ROW_H
                    && mouseY >= py + LIST_Y0 && mouseY < py + LIST_Y0 + listH;
            if (hover) {
                gfx.fill(px + 4, ry, px + W - 4, ry + ROW_H, 0x22FFFFFF);
            }
            // OR with 0xFF000000 forces the alpha byte to opaque, so a colour stored without alpha
            // still draws.
            gfx.fill(px + 8, ry + 6, px + 16, ry + 14,
                    n.color() | 0xFF000000);
            gfx.drawString(font, n.displayName(), px + 20, ry + 6, n.color() | 0xFF000000, false);
            gfx.drawString(font, String.valueOf(n.memberCount()), px + W - 130, ry + 6, 0xFF94A0B0, false);
            gfx.drawString(font, String.valueOf(n.claimCount()), px + W - 60, ry + 6, 0xFF94A0B0, false);
            if (hover) {
                String hint = "[Click: Declare]";
                // Hint is right-aligned to the row's right edge, over the Claims column.
                gfx.drawString(font, hint,
                        px + W - 4 - font.width(hint), ry + 6,
                        0xFFEF8A7D, false);
            }
            gfx.fill(px + 4, ry + ROW_H - 1, px + W - 4, ry + ROW_H, 0xFF2E3744);
        }
        gfx.disableScissor();

        // Drawn after the scissor is released, so the message is not clipped.
        if (rows.isEmpty()) {
            gfx.drawCenteredString(font, "No nations to declare war on.", px + W / 2, py + LIST_Y0 + 10, 0xFF94A0B0);
        }

        // super draws the Close widget on top of the list.
        super.render(gfx, mouseX, mouseY, delta);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Only left clicks pick a row; other buttons go straight to super.
        if (button != 0) return super.mouseClicked(mx, my, button);
        int px = (width - W) / 2;
        int py = (height - H) / 2;
        // Clicks outside the rows' horizontal span go to super, which handles the Close button.
        if (mx < px + 4 || mx > px + W - 4) return super.mouseClicked(mx, my, button);

        WnClientState state = WnClientState.get();
        List<WnClientState.NationEntry> rows = targets(state);
        int listH = H - LIST_Y0 - PAD - CLOSE_H - 2;
        for (int i = 0; i < rows.size(); i++) {
            int ry = py + LIST_Y0 + i * ROW_H - scrollOffset;
            // The row must contain the cursor and lie wholly inside the list area, so a partly
            // visible row has to be scrolled fully into view before it can be picked.
            if (my < ry || my >= ry + ROW_H) continue;
            if (ry < py + LIST_Y0 || ry + ROW_H > py + LIST_Y0 + listH) continue;
            // The command uses name() while the row shows displayName(); the name is captured now
            // so the confirm callback targets this row even if the list changes later.
            String targetName = rows.get(i).name();
            WnConfirmScreen.danger(this, "Declare War",
                    "Declare war on " + targetName + "? This is a significant, hard-to-reverse commitment for your nation.",
                    () -> send("war declare " + targetName));
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    private void send(String command) {
        // No-op without a client or a local player.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(command);
        }
    }

    /**
     * Three-argument overload; both overloads go through doScroll, and the four-argument one uses
     * only vertical movement.
     */
    public boolean mouseScrolled(double mx, double my, double amount) {
        return doScroll(amount);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double hScroll, double vScroll) {
        return doScroll(vScroll);
    }

    private boolean doScroll(double amount) {
        // Positive amounts (wheel up) scroll toward the top; 1.0 moves 22 pixels, one row, and 0.5
        // moves 11 after int truncation. Only the lower bound is applied here.
        scrollOffset = Math.max(0, scrollOffset - (int) (amount * ROW_H));
        return true;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running in single player while this screen is open.
        return false;
    }
}
