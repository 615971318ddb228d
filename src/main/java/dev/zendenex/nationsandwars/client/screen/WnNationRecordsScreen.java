/*
 * Shows a panel with two tabs. One lists the war records of a nation the viewer picks by cycling
 * through the known nations. The other lists the activity entries of the viewer's own nation. All
 * data is read from the client-side WnClientState. init sorts the known nation ids by name,
 * settles on a valid selected nation, creates the tab, nation and close buttons, then builds the
 * list. Switching tab or cycling nation only rebuilds the list widget from the state. render draws
 * the panel, an accent under the active tab, and either an empty-state message or the list.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.screen.widget.TextLogListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.command.WnCommandUtil;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.network.WnClientState;
import dev.zendenex.nationsandwars.war.WarRecord;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Combined Nation Records screen. Two tabs share one panel: "War History"
 * (scoped to the cycle-selected nation) and "Activity Log" (always the
 * player's own nation).
 *
 * <p>Can be opened pre-scoped to a specific nation/tab via
 * {@link #WnNationRecordsScreen(Screen, UUID, Tab)}, or with defaults
 * (viewer's own nation / War History tab).</p>
 */
public final class WnNationRecordsScreen extends WnScreenBase {

    public enum Tab { WAR_HISTORY, ACTIVITY_LOG }

    private static final int W = 300;
    private static final int H = 260;
    private static final int PAD = 6;
    private static final int HEADER_H = 24;

    /**
     * Row offsets are relative to the panel's top edge and chain from the header: tabs at 27,
     * nation row at 45, list at 63.
     */
    private static final int TAB_ROW_Y = HEADER_H + 3;   // 27
    private static final int TAB_ROW_H = 14;

    private static final int NATION_ROW_Y = TAB_ROW_Y + TAB_ROW_H + 4;   // 45
    private static final int NATION_ROW_H = 14;

    private static final int LIST_Y = NATION_ROW_Y + NATION_ROW_H + 4;   // 63
    /**
     * The list ends this far above the panel bottom, leaving room for the Close button: with H 260
     * the list spans 63 to 236, so it is 173 tall.
     */
    private static final int BOTTOM_BAR_H = 24;

    private final Screen parent;
    private Tab tab;
    private UUID selectedNation;   // scope for the War History tab; null if no nations exist yet

    private int left, top;
    /**
     * Known nation ids sorted case-insensitively by name; empty until init runs, and it is the
     * cycle order for the nation button.
     */
    private List<UUID> nationOrder = List.of();
    private WnButton warHistoryTabBtn;
    private WnButton activityLogTabBtn;
    private WnButton nationBtn;
    /**
     * Replaced on every rebuild and registered with addWidget only, so render draws it itself, and
     * only when there is no empty-state message.
     */
    private TextLogListWidget list;

    public WnNationRecordsScreen(Screen parent) {
        this(parent, null, Tab.WAR_HISTORY);
    }

    public WnNationRecordsScreen(Screen parent, UUID initialNation, Tab initialTab) {
        super(Component.literal("Nation Records"));
        this.parent = parent;
        // A null tab falls back to War History; a null nation is resolved against the known
        // nations in init.
        this.tab = initialTab == null ? Tab.WAR_HISTORY : initialTab;
        this.selectedNation = initialNation;
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;

        WnClientState state = WnClientState.get();
        nationOrder = state.knownNations().stream()
                .sorted(Comparator.comparing(WnClientState.NationEntry::name, String.CASE_INSENSITIVE_ORDER))
                .map(WnClientState.NationEntry::nationId)
                .toList();
        // A requested nation is kept only while it is still known. Otherwise the own nation is
        // used if known, then the first nation by name, else null. For example, a stale id with
        // nations [Avalon, Brin] and no own nation selects Avalon.
        if (selectedNation == null
                || nationOrder.stream().noneMatch(selectedNation::equals)) {
            selectedNation = state.ownNationId()
                    .filter(nationOrder::contains)
                    .orElseGet(() -> nationOrder.isEmpty() ? null : nationOrder.get(0));
        }

        int contentX = left + PAD;

        // Tab row.
        int tabW = 92;
        warHistoryTabBtn = new WnButton(contentX, top + TAB_ROW_Y, tabW, TAB_ROW_H, "War History",
                WnUI.Variant.NEUTRAL, () -> switchTab(Tab.WAR_HISTORY));
        addRenderableWidget(warHistoryTabBtn);
        activityLogTabBtn = new WnButton(contentX + tabW + 4, top + TAB_ROW_Y, tabW, TAB_ROW_H, "Activity Log",
                WnUI.Variant.NEUTRAL, () -> switchTab(Tab.ACTIVITY_LOG));
        addRenderableWidget(activityLogTabBtn);

        // Nation scope row - War History tab only (Activity Log is always your own nation).
        int nationBtnW = 130;
        // Right-aligned to the panel: x = left + 300 - 6 - 130 = left + 164.
        nationBtn = new WnButton(left + W - PAD - nationBtnW, top + NATION_ROW_Y,
                nationBtnW, NATION_ROW_H, nationLabel(), WnUI.Variant.NEUTRAL, this::cycleNation);
        addRenderableWidget(nationBtn);

        addRenderableWidget(new WnButton(left + W - PAD - 50, top + H - PAD - 16,
                50, 16, "Close", WnUI.Variant.GHOST, this::onClose));

        // Must run after nationBtn exists, because rebuildList sets its visibility.
        rebuildList();
    }

    private String nationLabel() {
        if (selectedNation == null) return "No nations >";
        WnClientState state = WnClientState.get();
        String name = state.nationById(selectedNation).map(WnClientState.NationEntry::name).orElse("?");
        return "Nation: " + name + " >";
    }

    private void cycleNation() {
        if (nationOrder.isEmpty()) return;
        // indexOf gives -1 when the selection is not in the order, so the next index is 0. With 3
        // nations and index 2, (2 + 1) % 3 wraps back to 0.
        int idx = nationOrder.indexOf(selectedNation);
        selectedNation = nationOrder.get((idx + 1) % nationOrder.size());
        nationBtn.setMessage(Component.literal(nationLabel()));
        rebuildList();
    }

    private void switchTab(Tab newTab) {
        // Clicking the already active tab does nothing, so the list and its scroll position stay
        // as they are.
        if (tab == newTab) return;
        tab = newTab;
        rebuildList();
    }

    private void rebuildList() {
        boolean warTab = tab == Tab.WAR_HISTORY;
        nationBtn.visible = warTab;

        // The old list is removed before the new one is added, so stale widgets do not pile up
        // among the children. The rebuilt list is a fresh widget.
        if (list != null) removeWidget(list);
        WnClientState state = WnClientState.get();
        List<TextLogListWidget.Row> rows = warTab ? warHistoryRows(state) : activityLogRows(state);

        int listTop = top + LIST_Y;
        int listH = (top + H - BOTTOM_BAR_H) - listTop;
        list = new TextLogListWidget(W - PAD * 2, listH, left + PAD, listTop, rows);
        addWidget(list);
    }

    /**
     * Returns one row per war record of the selected nation. The text names the opponent, the
     * record's model, the result and the time since the war ended. The row colour follows the
     * result.
     */
    private List<TextLogListWidget.Row> warHistoryRows(WnClientState state) {
        if (selectedNation == null) return List.of();
        List<WarRecord> wars = state.warHistoryFor(selectedNation);
        List<TextLogListWidget.Row> rows = new ArrayList<>(wars.size());
        long now = System.currentTimeMillis();
        for (WarRecord r : wars) {
            // The selected nation's side is found by comparing it with the attacker id; the
            // opponent name is taken from the other side.
            boolean isAttacker = r.attacker().value().equals(selectedNation);
            String opponent = isAttacker ? r.defenderName() : r.attackerName();
            String result;
            int color;
            // A non-decisive record is always a draw and its winner is never read; only decisive
            // records compare the winner with the selected nation.
            if (!r.decisive()) {
                result = "draw";
                color = 0xFF6C7787;
            } else if (r.winner().value().equals(selectedNation)) {
                result = "won";
                color = 0xFF8AC77D;
            } else {
                result = "lost";
                color = 0xFFEF8A7D;
            }
            String text = "vs " + opponent + " [" + r.model().name() + "] - " + result
                    + "  (" + WnCommandUtil.formatAgo(now - r.endedAt()) + ")";
            rows.add(new TextLogListWidget.Row(text, color));
        }
        return rows;
    }

    private List<TextLogListWidget.Row> activityLogRows(WnClientState state) {
        // Outside a nation the list is empty, and emptyMessage then shows the not-in-a-nation text
        // instead.
        if (!state.inNation()) return List.of();
        long now = System.currentTimeMillis();
        List<TextLogListWidget.Row> rows = new ArrayList<>(state.ownActivityLog().size());
        for (NationLogEntry e : state.ownActivityLog()) {
            rows.add(new TextLogListWidget.Row(e.message() + "  (" + WnCommandUtil.formatAgo(now - e.timestamp()) + ")",
                    TextLogListWidget.neutralColor()));
        }
        return rows;
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);

        WnUI.panel(gfx, left, top, W, H);
        WnUI.panelHeader(gfx, font, left, top, W, this.title.getString());

        // Active tab accent under the pressed button.
        WnButton activeTabBtn = tab == Tab.WAR_HISTORY ? warHistoryTabBtn : activityLogTabBtn;
        // The buttons are null until init has run.
        if (activeTabBtn != null) {
            gfx.fill(activeTabBtn.getX(), activeTabBtn.getY() + activeTabBtn.getHeight(),
                    activeTabBtn.getX() + activeTabBtn.getWidth(), activeTabBtn.getY() + activeTabBtn.getHeight() + 2,
                    0xFF3B72C9);
        }

        WnClientState state = WnClientState.get();
        // A non-null empty-state message takes precedence, and the list is not drawn at all.
        String emptyMessage = emptyMessage(state);
        if (emptyMessage != null) {
            gfx.drawCenteredString(font, emptyMessage, left + W / 2,
                    top + LIST_Y + 20, 0xFF6C7787);
        } else if (list != null) {
            list.render(gfx, mouseX, mouseY, delta);
        }

        super.render(gfx, mouseX, mouseY, delta);
    }

    /**
     * Returns null when the list should be drawn. On the war tab it checks for a missing nation,
     * then an empty list. On the activity tab it checks nation membership, then an empty list.
     */
    private String emptyMessage(WnClientState state) {
        if (tab == Tab.WAR_HISTORY) {
            if (selectedNation == null) return "No nations exist yet.";
            if (list == null || list.isEmpty()) {
                String name = state.nationById(selectedNation)
                        .map(WnClientState.NationEntry::name).orElse("that nation");
                return "No recorded wars for " + name + ".";
            }
            return null;
        }
        if (!state.inNation()) return "You are not in a nation.";
        if (list == null || list.isEmpty()) {
            String name = state.ownNationName().orElse("your nation");
            return "No recent activity for " + name + ".";
        }
        return null;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollAmount) {
        return doScroll(mouseX, mouseY, scrollAmount);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Only the vertical amount is forwarded; horizontal scrolling is ignored.
        return doScroll(mouseX, mouseY, scrollY);
    }

    private boolean doScroll(double mouseX, double mouseY, double amount) {
        // Scrolling is consumed only while the cursor is over the list; otherwise false is
        // returned.
        if (list != null && list.isMouseOver(mouseX, mouseY)) {
            return list.mouseScrolled(mouseX, mouseY, amount);
        }
        return false;
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one instead of closing back to the game.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
