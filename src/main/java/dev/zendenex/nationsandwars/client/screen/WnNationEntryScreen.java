/*
 * Shows a three-tab nation screen (browse, create, notifications) centred over the game, and turns
 * the player's clicks into chat commands sent from the client. init lays out the fixed tab row and
 * Close button, then rebuildContent tears down the previous tab's widgets and builds the current
 * tab's from a fresh WnClientState snapshot. Text typed into the search and name boxes lives in
 * the query and pendingName fields, so it survives tab switches and rebuilds. Widgets registered
 * through track take input but are not drawn by the base class, so each renderXxxTab draws them
 * itself before super.render paints the buttons on top.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.browser.NationBrowser;
import dev.zendenex.nationsandwars.client.screen.widget.NationBrowserListWidget;
import dev.zendenex.nationsandwars.client.screen.widget.NotificationsListWidget;
import dev.zendenex.nationsandwars.client.screen.widget.WnScrollListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnEditBox;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationNames;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Tabbed nation entry screen.
 *
 * Tabs:
 * - Browse: sortable/searchable list of every known nation.
 * - Create: nation-name field and "Found Nation" action.
 * - Notifications: incoming invites and outgoing applications.
 */
public final class WnNationEntryScreen extends WnScreenBase {

    /**
     * Panel size in GUI pixels; init centres it, so on a 480x320 screen left is 80 and top is 14.
     */
    private static final int W = 320;
    private static final int H = 292;
    private static final int PAD = 6;

    private static final int TAB_ROW_Y = 27;
    private static final int TAB_ROW_H = 14;
    /**
     * Tab buttons sit at left+6, left+110 and left+214, so the third ends at left+314 and leaves
     * the same 6 px padding as the left edge.
     */
    private static final int TAB_W = 100;
    private static final int TAB_GAP = 4;
    /**
     * Y offset where tab content starts: the 27 px tab row start plus its 14 px height, plus a 4
     * px gap.
     */
    private static final int CONTENT_Y = 45;
    /**
     * Height reserved at the bottom for the Close button; list heights subtract it so lists stop
     * above that button.
     */
    private static final int BOTTOM_BAR_H = 24;
    private static final int CONTROL_ROW_H = 16;

    private static final int SEARCH_W = 148;
    private static final int SORT_BTN_W = 96;

    private static final int NAME_FIELD_W = 200;
    private static final int SUBMIT_BTN_W = 96;

    private final Screen parent;
    private Tab tab;
    private int left;
    private int top;
    private WnButton browseTabBtn;
    private WnButton createTabBtn;
    private WnButton notificationsTabBtn;

    /**
     * Browse state kept across tab switches and rebuilds; the widgets below are recreated and
     * nulled by clearDynamicWidgets.
     */
    private NationBrowser.SortMode sort = NationBrowser.SortMode.JOINABILITY;
    private String query = "";
    private WnEditBox searchBox;
    private WnButton sortBtn;
    private NationBrowserListWidget browseList;

    private String pendingName = "";
    private WnEditBox nameBox;
    private WnButton submitBtn;
    /**
     * Help text wrapped once in buildCreateTab and drawn line by line in renderCreateTab.
     */
    private List<FormattedCharSequence> createHelpLines = List.of();

    private NotificationsListWidget notifList;

    /**
     * Every widget owned by the current tab, so clearDynamicWidgets can remove exactly these and
     * leave the tab buttons and Close in place.
     */
    private final List<AbstractWidget> dynamicWidgets = new ArrayList<>();

    public enum Tab { BROWSE, CREATE, NOTIFICATIONS }

    public WnNationEntryScreen(Screen parent) {
        this(parent, Tab.BROWSE);
    }

    public WnNationEntryScreen(Screen parent, Tab initialTab) {
        super(Component.literal("Nation"));
        this.parent = parent;
        // A null tab falls back to BROWSE, so the switches below always get a value.
        this.tab = initialTab == null ? Tab.BROWSE : initialTab;
    }

    @Override
    protected void init() {
        left = (width - W) / 2;
        top = (height - H) / 2;

        browseTabBtn = new WnButton(left + PAD, top + TAB_ROW_Y, TAB_W, TAB_ROW_H,
                "Browse", WnUI.Variant.NEUTRAL, () -> switchTab(Tab.BROWSE));
        addRenderableWidget(browseTabBtn);
        createTabBtn = new WnButton(left + PAD + TAB_W + TAB_GAP, top + TAB_ROW_Y, TAB_W, TAB_ROW_H,
                "Create", WnUI.Variant.NEUTRAL, () -> switchTab(Tab.CREATE));
        addRenderableWidget(createTabBtn);
        notificationsTabBtn = new WnButton(left + PAD + (TAB_W + TAB_GAP) * 2, top + TAB_ROW_Y, TAB_W, TAB_ROW_H,
                notificationsLabel(), WnUI.Variant.NEUTRAL, () -> switchTab(Tab.NOTIFICATIONS));
        addRenderableWidget(notificationsTabBtn);

        addRenderableWidget(new WnButton(left + W - PAD - 50, top + H - PAD - CONTROL_ROW_H, 50, CONTROL_ROW_H,
                "Close", WnUI.Variant.GHOST, this::onClose));

        // Must come after the three tab buttons exist, because rebuildContent sets their active
        // flags.
        rebuildContent();
    }

    /**
     * Counts pending invites plus outstanding applications; for example, 2 invites and 1
     * application give "Notifications (3)". The count is read only when init builds the button.
     */
    private static String notificationsLabel() {
        WnClientState state = WnClientState.get();
        int pending = state.pendingInvites().size() + state.ownAppliedNations().size();
        return pending > 0 ? "Notifications (" + pending + ")" : "Notifications";
    }

    private void switchTab(Tab newTab) {
        // Selecting the tab that is already open does nothing, so its widgets are not rebuilt.
        if (tab == newTab) return;
        tab = newTab;
        rebuildContent();
    }

    /** Disables the active tab's button and swaps in that tab's content widgets. */
    private void rebuildContent() {
        // Each tab button is inactive while its tab is shown, so it cannot be clicked again.
        clearDynamicWidgets();
        browseTabBtn.active = tab != Tab.BROWSE;
        createTabBtn.active = tab != Tab.CREATE;
        notificationsTabBtn.active = tab != Tab.NOTIFICATIONS;
        switch (tab) {
            case BROWSE -> buildBrowseTab();
            case CREATE -> buildCreateTab();
            case NOTIFICATIONS -> buildNotificationsTab();
        }
    }

    /**
     * Nulling the per-tab fields lets the render and update code detect, through null checks, that
     * a widget belongs to another tab.
     */
    private void clearDynamicWidgets() {
        for (AbstractWidget w : dynamicWidgets) {
            removeWidget(w);
        }
        dynamicWidgets.clear();
        searchBox = null;
        sortBtn = null;
        browseList = null;
        nameBox = null;
        submitBtn = null;
        notifList = null;
    }

    /**
     * addWidget gives the widget input and focus handling without drawing it, so the matching
     * render method must draw it by hand.
     */
    private <T extends AbstractWidget> T track(T w) {
        addWidget(w);
        dynamicWidgets.add(w);
        return w;
    }

    /**
     * Registered for drawing as well, so super.render paints it; used for buttons.
     */
    private <T extends AbstractWidget> T trackRenderable(T w) {
        addRenderableWidget(w);
        dynamicWidgets.add(w);
        return w;
    }

    // ---------------------------------------------------------------- Browse tab

    private void buildBrowseTab() {
        int controlY = top + CONTENT_Y + 2;
        searchBox = track(new WnEditBox(font, left + PAD + 4, controlY + 3, SEARCH_W, 12,
                Component.literal("Search")));
        searchBox.setMaxLength(32);
        // The restored query is set before the responder exists, so it does not trigger a rebuild;
        // the explicit rebuildBrowseList at the end builds the list once.
        searchBox.setValue(query);
        searchBox.setResponder(v -> {
            query = v;
            rebuildBrowseList();
        });
        setInitialFocus(searchBox);

        sortBtn = trackRenderable(new WnButton(left + W - PAD - SORT_BTN_W, controlY, SORT_BTN_W, TAB_ROW_H,
                sort.label() + " >", WnUI.Variant.NEUTRAL, this::cycleSort));

        rebuildBrowseList();
    }

    private void cycleSort() {
        sort = sort.next();
        sortBtn.setMessage(Component.literal(sort.label() + " >"));
        rebuildBrowseList();
    }

    /**
     * Rebuilds the whole list on each keystroke or sort change. The old widget is also dropped
     * from dynamicWidgets so a later clear does not remove it twice.
     */
    private void rebuildBrowseList() {
        if (browseList != null) {
            removeWidget(browseList);
            dynamicWidgets.remove(browseList);
        }
        WnClientState state = WnClientState.get();
        List<WnClientState.NationEntry> visible = NationBrowser.visible(state.knownNations(), sort, query);
        // Copied into a set so the list can check quickly whether the player has applied to a
        // given nation.
        Set<UUID> applied = new HashSet<>(state.ownAppliedNations());
        // listTop is top+69 and listH is 292-24-69 = 199, so the list ends where the bottom bar
        // begins.
        int listTop = top + CONTENT_Y + CONTROL_ROW_H + 8;
        int listH = H - BOTTOM_BAR_H - (listTop - top);
        browseList = track(new NationBrowserListWidget(W - PAD * 2, listH, left + PAD, listTop,
                visible, applied, this::send));
    }

    private void renderBrowseTab(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // Drawn by hand because the box was added with track.
        searchBox.renderWell(gfx);
        searchBox.render(gfx, mouseX, mouseY, delta);

        // An empty result shows a message instead of the list, and the message differs when a
        // search term is set.
        if (browseList != null && browseList.isEmpty()) {
            String msg = query.isBlank() ? "No nations exist yet." : "No nations match \"" + query + "\".";
            gfx.drawCenteredString(font, msg, left + W / 2, top + CONTENT_Y + CONTROL_ROW_H + 40, 0xFF6C7787);
        } else if (browseList != null) {
            browseList.render(gfx, mouseX, mouseY, delta);
        }
    }

    // ---------------------------------------------------------------- Create tab

    private void buildCreateTab() {
        int fieldY = top + CONTENT_Y + 16;
        int fieldX = left + PAD;
        nameBox = track(new WnEditBox(font, fieldX, fieldY, NAME_FIELD_W, 12,
                Component.literal("Nation name")));
        nameBox.setMaxLength(NationNames.MAX);
        nameBox.setValue(pendingName);
        nameBox.setResponder(v -> {
            pendingName = v;
            updateSubmitState();
        });
        setInitialFocus(nameBox);

        submitBtn = trackRenderable(new WnButton(fieldX + NAME_FIELD_W + PAD, fieldY - 1,
                SUBMIT_BTN_W, 14, "Found Nation", WnUI.Variant.PRIMARY, this::submitCreate));
        updateSubmitState();

        createHelpLines = font.split(Component.literal("Your nation starts with just you as its leader. "
                + "You can invite others, set a join policy, and customize your banner once it's founded."),
                W - PAD * 2);
    }

    private void updateSubmitState() {
        // Returns early when the Create tab's button does not exist.
        if (submitBtn == null) return;
        // Length is measured after trimming, so surrounding spaces do not count towards the
        // minimum.
        int len = pendingName.trim().length();
        boolean ok = len >= NationNames.MIN && len <= NationNames.MAX;
        submitBtn.setActiveWithReason(ok, "Nation name must be 3-32 characters.");
    }

    private void submitCreate() {
        // Inner spaces become underscores so the name reaches the command as one token; "  New
        // Rome " is sent as "nation create New_Rome".
        String name = pendingName.trim().replace(' ', '_');
        if (name.isEmpty()) return;
        send("nation create " + name);
        // Closes every screen instead of returning to the parent; the hint below tells the player
        // the result appears in chat.
        minecraft.setScreen(null);
    }

    private void renderCreateTab(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        int labelX = left + PAD;
        WnUI.label(gfx, font, "Nation Name", labelX, top + CONTENT_Y + 4, 0xFF6C7787);
        nameBox.renderWell(gfx);
        nameBox.render(gfx, mouseX, mouseY, delta);

        String hint = "3-32 characters. The result appears in chat.";
        gfx.drawString(font, hint, labelX, top + CONTENT_Y + 34, 0xFF6C7787, false);

        int y = top + CONTENT_Y + 50;
        // Each wrapped line advances by the font height plus 1 px of spacing.
        for (FormattedCharSequence line : createHelpLines) {
            gfx.drawString(font, line, labelX, y, 0xFF94A0B0, false);
            y += font.lineHeight + 1;
        }
    }

    // ---------------------------------------------------------------- Notifications tab

    private void buildNotificationsTab() {
        WnClientState state = WnClientState.get();
        List<NotificationsListWidget.Row> rows = notificationRows(state);
        // listTop is top+49, so listH is 292-24-49 = 219.
        int listTop = top + CONTENT_Y + 4;
        int listH = H - BOTTOM_BAR_H - (listTop - top);
        notifList = track(new NotificationsListWidget(W - PAD * 2, listH, left + PAD, listTop, rows,
                this::send));
    }

    /**
     * Invites come first, then applications. An application whose nation is no longer known is
     * labelled "Unknown Nation" and gets an empty Optional.
     */
    private static List<NotificationsListWidget.Row> notificationRows(WnClientState state) {
        List<NotificationsListWidget.Row> rows = new ArrayList<>();
        for (WnClientState.InviteEntry invite : state.pendingInvites()) {
            rows.add(NotificationsListWidget.Row.invite(invite, state.nationById(invite.nationId())));
        }
        for (UUID nationId : state.ownAppliedNations()) {
            Optional<WnClientState.NationEntry> nation = state.nationById(nationId);
            rows.add(NotificationsListWidget.Row.application(
                    nation.map(WnClientState.NationEntry::name).orElse("Unknown Nation"), nation));
        }
        return rows;
    }

    private void renderNotificationsTab(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        if (notifList != null && notifList.isEmpty()) {
            gfx.drawCenteredString(font, "No pending invites or applications.",
                    left + W / 2, top + CONTENT_Y + 40, 0xFF6C7787);
        } else if (notifList != null) {
            notifList.render(gfx, mouseX, mouseY, delta);
        }
    }

    // ---------------------------------------------------------------- Render / events

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // Order matters: backdrop, panel, active-tab underline, hand-drawn tab content, and
        // finally super.render, so the buttons are drawn on top.
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(gfx, left, top, W, H);
        WnUI.panelHeader(gfx, font, left, top, W, "Nation");

        WnButton activeTabBtn = switch (tab) {
            case BROWSE -> browseTabBtn;
            case CREATE -> createTabBtn;
            case NOTIFICATIONS -> notificationsTabBtn;
        };
        // Draws a 2 px accent bar just below the active tab's button.
        if (activeTabBtn != null) {
            gfx.fill(activeTabBtn.getX(), activeTabBtn.getY() + activeTabBtn.getHeight(),
                    activeTabBtn.getX() + activeTabBtn.getWidth(), activeTabBtn.getY() + activeTabBtn.getHeight() + 2,
                    0xFF3B72C9);
        }

        switch (tab) {
            case BROWSE -> renderBrowseTab(gfx, mouseX, mouseY, delta);
            case CREATE -> renderCreateTab(gfx, mouseX, mouseY, delta);
            case NOTIFICATIONS -> renderNotificationsTab(gfx, mouseX, mouseY, delta);
        }

        super.render(gfx, mouseX, mouseY, delta);
    }

    /**
     * The Create tab has no scroll list, so scrolling there is never consumed.
     */
    private WnScrollListWidget activeList() {
        return switch (tab) {
            case BROWSE -> browseList;
            case CREATE -> null;
            case NOTIFICATIONS -> notifList;
        };
    }

    /**
     * Takes a single scroll amount and routes it the same way as the four-argument form.
     */
    public boolean mouseScrolled(double x, double y, double amount) {
        return doScroll(x, y, amount);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        // Only the vertical amount sy is forwarded; horizontal scrolling is ignored.
        return doScroll(x, y, sy);
    }

    private boolean doScroll(double x, double y, double amount) {
        WnScrollListWidget list = activeList();
        // Scroll goes to the list only while the pointer is over it.
        if (list != null && list.isMouseOver(x, y)) {
            return list.mouseScrolled(x, y, amount);
        }
        return false;
    }

    private void send(String command) {
        // Does nothing without a connected player, for example while the screen is shown without a
        // world.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(command);
        }
    }

    @Override
    public void onClose() {
        // Used by both the Close button and the escape key path; it returns to the screen this one
        // was opened from.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
