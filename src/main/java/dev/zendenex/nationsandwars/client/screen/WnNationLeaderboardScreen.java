/*
 * Ranks every nation the client knows by one metric at a time and shows them in a scrollable list
 * inside a centred panel. The metric button cycles the metric and rebuilds the list from the
 * current WnClientState. Clicking a row opens that nation's records screen with this screen as its
 * parent, so closing the records returns here. The list is registered for input only, so render
 * draws it by hand, or draws an empty-state message instead, before super.render draws the
 * buttons.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.leaderboard.NationLeaderboard;
import dev.zendenex.nationsandwars.client.screen.widget.LeaderboardListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Leaderboard that ranks every known nation by the chosen
 * {@link NationLeaderboard.Metric}; clicking a row opens that nation's war records.
 */
public final class WnNationLeaderboardScreen extends WnScreenBase {

    private static final int W = 290;
    private static final int H = 230;
    private static final int PAD = 6;

    /**
     * The metric button and heading sit just below the 24 px header.
     */
    private static final int HEADER_H = 24;
    private static final int METRIC_ROW_H = 16;

    private final Screen parent;
    /**
     * Starts on POWER each time the screen is constructed.
     */
    private NationLeaderboard.Metric metric = NationLeaderboard.Metric.POWER;

    private int left;
    private int top;
    private LeaderboardListWidget list;
    private WnButton metricBtn;

    public WnNationLeaderboardScreen(Screen parent) {
        super(Component.literal("Leaderboard"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;

        metricBtn = new WnButton(left + W - PAD - 80, top + HEADER_H + 2, 80, 14,
                metric.label() + " >", WnUI.Variant.NEUTRAL, this::cycleMetric);
        addRenderableWidget(metricBtn);

        addRenderableWidget(new WnButton(left + W - PAD - 50, top + H - PAD - METRIC_ROW_H, 50, METRIC_ROW_H,
                "Close", WnUI.Variant.GHOST, this::onClose));
        rebuildList();
    }

    private void cycleMetric() {
        metric = metric.next();
        metricBtn.setMessage(Component.literal(metric.label() + " >"));
        rebuildList();
    }

    /**
     * The old list is removed before the new one is added, so only one list handles clicks and
     * scrolling.
     */
    private void rebuildList() {
        if (list != null) {
            removeWidget(list);
        }
        WnClientState state = WnClientState.get();
        List<NationLeaderboard.Entry> ranked = NationLeaderboard.rank(state.knownNations(), metric);
        // listTop is top+44 and, with a height of 162, the list ends at top+206, just above the
        // Close button at top+208.
        int listTop = top + HEADER_H + METRIC_ROW_H + 4;
        int listH = 162;
        list = new LeaderboardListWidget(W - PAD * 2, listH, left + PAD, listTop,
                ranked, metric, state.ownNationId().orElse(null), this::openRecordsFor);
        // addWidget does not draw the list; render does that itself.
        addWidget(list);
    }

    /** Opens the given nation's records on the war history tab. */
    private void openRecordsFor(UUID nationId) {
        // Passes this screen as the parent, so closing the records returns to the leaderboard.
        minecraft.setScreen(new WnNationRecordsScreen(this, nationId, WnNationRecordsScreen.Tab.WAR_HISTORY));
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(gfx, left, top, W, H);
        WnUI.panelHeader(gfx, font, left, top, W, title.getString());

        // Draws the heading of the current metric to the left of the metric button.
        WnUI.label(gfx, font, metric.heading(), left + PAD, top + HEADER_H + 5, 0xFF6C7787);

        // Shows a message in the middle of the panel instead of an empty list.
        if (list != null && list.isEmpty()) {
            gfx.drawCenteredString(font, "No nations exist yet.", left + W / 2, top + 115, 0xFF6C7787);
        } else if (list != null) {
            list.render(gfx, mouseX, mouseY, delta);
        }

        super.render(gfx, mouseX, mouseY, delta);
    }

    public boolean mouseScrolled(double x, double y, double amount) {
        return doScroll(x, y, amount);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        // Only the vertical amount sy is forwarded; horizontal scrolling is ignored.
        return doScroll(x, y, sy);
    }

    private boolean doScroll(double x, double y, double amount) {
        // Scroll goes to the list only while the pointer is over it.
        if (list != null && list.isMouseOver(x, y)) {
            return list.mouseScrolled(x, y, amount);
        }
        return false;
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
