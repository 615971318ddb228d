/*
 * Draws the player's own nation dashboard as an FTB Library panel. The work is split in two:
 * addWidgets places clickable buttons at computed y offsets, and drawBackground paints the text,
 * bars and dividers behind them using the same row-height constants. Both paths read
 * WnClientState.get() and stop early when the player has no nation or the own nation entry does
 * not resolve. The activeTab field is shared by both paths: switchTab rebuilds the widgets, and
 * drawBackground picks the matching draw routines. Buttons and painted rows line up only while
 * both paths advance y by the same constants in the same order.
 */
package dev.zendenex.nationsandwars.client.ui.ftb;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.client.screen.WarDeclarationScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationRolesScreen;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The "My Nation" section — declarative, FTB-Library backed.
 *
 * <p>Layout (top to bottom):
 * <ol>
 *   <li>Header band — colored swatch, nation name, tier badge, level bar, founded date.</li>
 *   <li>Key-value stats — members, claims, allies/enemies, wars (W-L).</li>
 *   <li>Tab bar — "Wars &amp; Diplomacy" or "Territory &amp; Roles".</li>
 *   <li>Wars tab: active wars (up to 2 with score bars + phase) and a diplomacy summary with actions.</li>
 *   <li>Territory tab: home location, claims, and role summary with a "Manage Roles" button.</li>
 * </ol>
 *
 * <p>All data comes from {@link WnClientState}.
 */
public final class WnNationDashboardPanel extends Panel {

    /**
     * Layout constants are shared by the widget path and the paint path, and each is consumed in
     * both. Changing a height changes it in both places, but a new row must be stepped over in
     * both addWidgets and drawBackground, or buttons will sit beside the wrong text.
     */
    private static final int PAD = 4;
    private static final int HEADER_H = 32;
    private static final int STATS_H = 24;
    private static final int TAB_ROW_H = 12;
    private static final int SECTION_HEADER_H = 11;
    private static final int WAR_ROW_H = 30;
    private static final int NO_WAR_H = 12;
    private static final int RELATION_ROW_H = 15;
    private static final int DIPLO_ACTION_ROW_H = 20;
    private static final int TERRITORY_ROW_H = 16;
    private static final int TERRITORY_BUTTON_ROW_H = 16;
    private static final int CLAIMS_ROW_H = 11;
    private static final int ROLE_INFO_ROW_H = 12;
    private static final int ROLE_BUTTON_ROW_H = 16;
    /**
     * Each section ends with this gap, and divider() draws its one-pixel line at the last pixel of
     * the gap, just above the next section.
     */
    private static final int DIVIDER_GAP = 6;
    /** Cap on how many wars we paint inline. */
    private static final int MAX_WARS_SHOWN = 2;
    /** Floor for the available width — our minimum panel width. */
    private static final int MIN_AVAIL_W = 220;

    /**
     * Because activeTab is a field, the chosen tab survives switchTab rebuilds; a new panel starts
     * on the wars tab.
     */
    private enum Tab { WARS, TERRITORY }
    private Tab activeTab = Tab.WARS;
    /**
     * These references are kept so drawTabUnderline can find the active button's position. They
     * stay null until addWidgets gets past its nation checks.
     */
    private Widget warsTabBtn;
    private Widget territoryTabBtn;

    /**
     * Instants carry no zone, so withZone is needed to resolve month and day fields. Output is an
     * abbreviated US-English month, the day and a four-digit year.
     */
    private static final DateTimeFormatter FOUNDED_FMT = DateTimeFormatter
        .ofPattern("MMM d, yyyy", Locale.US)
        .withZone(ZoneId.systemDefault());

    /** Memoized relation summary — invalidated by WnClientState identity. */
    private WnClientState relSummaryFor;
    /**
     * These are filled by refreshRelationSummaryIfStale before drawStats and drawDiplomacy read
     * them. Until then they are zero and an empty list.
     */
    private long cachedAllies;
    private long cachedEnemies;
    private List<String> cachedAllyNames = List.of();

    public WnNationDashboardPanel(Panel parent) {
        super(parent);
    }

    /** Available rendering width, floored at {@link #MIN_AVAIL_W}. */
    private int availW() {
        // Layout never uses less than 220: a panel 180 wide still right-aligns buttons against
        // 220.
        return Math.max(width, MIN_AVAIL_W);
    }

    @Override
    public void addWidgets() {
        // This uses the same guard as drawBackground. An early return leaves the panel with no
        // widgets and no tab buttons.
        WnClientState state = WnClientState.get();
        if (!state.inNation()) return;
        WnClientState.NationEntry own = state.ownNationId()
            .flatMap(state::nationById)
            .orElse(null);
        if (own == null) return;

        int w = availW();
        // Widget y is relative to the panel. drawHeader advances HEADER_H and drawStats advances
        // STATS_H plus DIVIDER_GAP, so the tab row starts at 32 + 24 + 6 = 62.
        int y = HEADER_H + STATS_H + DIVIDER_GAP;

        // Tab bar
        warsTabBtn = SimpleTextButton.create(this, Component.literal("Wars & Diplomacy"),
            Icons.SHIELD, mb -> switchTab(Tab.WARS));
        warsTabBtn.setHeight(TAB_ROW_H);
        warsTabBtn.setPos(PAD, y);
        add(warsTabBtn);
        territoryTabBtn = SimpleTextButton.create(this, Component.literal("Territory & Roles"),
            Icons.MAP, mb -> switchTab(Tab.TERRITORY));
        territoryTabBtn.setHeight(TAB_ROW_H);
        // The second tab's x depends on the first button's measured width, so the wars button must
        // be created first.
        territoryTabBtn.setPos(PAD + warsTabBtn.width + 6, y);
        add(territoryTabBtn);
        // Tab content starts at 62 + 12 + 6 = 80, which matches y0 in drawBackground after the tab
        // underline and gap.
        y += TAB_ROW_H + DIVIDER_GAP;

        if (activeTab == Tab.WARS) {
            addWarsDiplomacyWidgets(w, y, state);
        } else {
            addTerritoryRolesWidgets(w, y, state, own);
        }
    }

    private void switchTab(Tab tab) {
        // Clicking the tab that is already active does nothing, so the widgets are not rebuilt
        // needlessly.
        if (activeTab == tab) return;
        activeTab = tab;
        // Rebuild the panel's widget list and re-flow layout.
        clearWidgets();
        addWidgets();
    }

    private void addWarsDiplomacyWidgets(int w, int yStart, WnClientState state) {
        // The War Room button shares the "ACTIVE WARS" header row at yStart, right-aligned. y then
        // steps past that header, as drawWars does.
        int y = yStart + SECTION_HEADER_H; // move past "ACTIVE WARS" header

        // War Room button (top of the wars section)
        SimpleTextButton warRoomBtn = SimpleTextButton.create(this,
            Component.literal("War Room"), Icons.SHIELD,
            mb -> Minecraft.getInstance().setScreen(new WarDashboardScreen()));
        warRoomBtn.setHeight(SECTION_HEADER_H);
        warRoomBtn.setPos(w - PAD - warRoomBtn.width, yStart);
        add(warRoomBtn);

        // Skip past the war rows drawn in the background
        List<WnClientState.WarEntry> wars = ownWars(state);
        // This mirrors drawWars: with no wars it skips the 12-pixel "At peace." row, and with 3
        // wars it skips 2 × 30 = 60, since only MAX_WARS_SHOWN rows are painted.
        int warsShown = Math.min(wars.size(), MAX_WARS_SHOWN);
        int warsRowsH = warsShown == 0 ? NO_WAR_H : warsShown * WAR_ROW_H;
        y += warsRowsH;
        y += DIVIDER_GAP;

        // The Diplomacy button sits right-aligned on the "DIPLOMACY" header row that drawDiplomacy
        // paints at this y.
        int diploHeaderY = y;
        y += SECTION_HEADER_H;

        // Diplomacy open button (header)
        SimpleTextButton diploBtn = SimpleTextButton.create(this,
            Component.literal("Diplomacy"), Icons.FRIENDS,
            mb -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen)));
        diploBtn.setHeight(SECTION_HEADER_H);
        diploBtn.setPos(w - PAD - diploBtn.width, diploHeaderY);
        add(diploBtn);

        // Allies row
        y += RELATION_ROW_H;

        // War rows with peace buttons
        if (warsShown == 0) {
            // With no wars, this skips the single "No active wars." line that drawDiplomacy
            // paints.
            y += RELATION_ROW_H;
        } else {
            for (int i = 0; i < warsShown; i++) {
                WnClientState.WarEntry war = wars.get(i);
                int rowY = y;
                // Peace buttons appear only with the DECLARE_WAR permission. y still advances for
                // every row, so the action row below keeps its place.
                if (state.can(NationPermission.DECLARE_WAR)) {
                    if (war.hasPendingPeace()) {
                        // The target nation name is resolved by otherName when the button is
                        // clicked, and it is sent as the last word of the command.
                        SimpleTextButton accept = SimpleTextButton.accept(this, mb -> send("war accept-peace " + otherName(state, war)));
                        SimpleTextButton decline = SimpleTextButton.cancel(this, mb -> send("war decline-peace " + otherName(state, war)));
                        accept.setHeight(14);
                        decline.setHeight(14);
                        int rightEdge = w - PAD;
                        accept.setPos(rightEdge - accept.width, rowY);
                        add(accept);
                        // Decline is placed to the left of accept with a 3-pixel gap, so the pair
                        // grows leftward from the right edge.
                        rightEdge -= accept.width + 3;
                        decline.setPos(rightEdge - decline.width, rowY);
                        add(decline);
                    } else {
                        SimpleTextButton propose = SimpleTextButton.create(this,
                            Component.literal("Propose Peace"), Icons.ADD,
                            mb -> send("war propose-peace " + otherName(state, war)));
                        propose.setHeight(14);
                        propose.setPos(w - PAD - propose.width, rowY);
                        add(propose);
                    }
                }
                // Each war row here is RELATION_ROW_H tall, matching the "⚔" lines in
                // drawDiplomacy rather than the taller WAR_ROW_H rows.
                y += RELATION_ROW_H;
            }
        }

        // Diplomacy action buttons
        int actionRowY = y;
        // Action buttons flow left to right from PAD. They fill the DIPLO_ACTION_ROW_H space that
        // drawDiplomacy reserves after its war lines.
        int actionX = PAD;
        if (state.can(NationPermission.MANAGE_DIPLOMACY)) {
            SimpleTextButton requestAlly = SimpleTextButton.create(this,
                Component.literal("Request Ally"), Icons.ADD,
                mb -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen)));
            // A height of 18 leaves a 2-pixel margin inside the 20-pixel action row.
            requestAlly.setHeight(DIPLO_ACTION_ROW_H - 2);
            requestAlly.setPos(actionX, actionRowY);
            add(requestAlly);
            // Declare War follows Request Ally with a 4-pixel gap, or starts at PAD when the
            // player lacks MANAGE_DIPLOMACY.
            actionX += requestAlly.width + 4;
        }
        if (state.can(NationPermission.DECLARE_WAR)) {
            SimpleTextButton declareWar = SimpleTextButton.create(this,
                Component.literal("Declare War"), Icons.BARRIER,
                mb -> Minecraft.getInstance().setScreen(new WarDeclarationScreen(Minecraft.getInstance().screen)));
            declareWar.setHeight(DIPLO_ACTION_ROW_H - 2);
            declareWar.setPos(actionX, actionRowY);
            add(declareWar);
        }
    }

    private void addTerritoryRolesWidgets(int w, int yStart, WnClientState state, WnClientState.NationEntry own) {
        int y = yStart + SECTION_HEADER_H;

        // Home row
        int homeRowY = y + TERRITORY_ROW_H;
        // homeRowY skips the section header and the home text row. That matches drawTerritory,
        // which advances TERRITORY_ROW_H and then TERRITORY_BUTTON_ROW_H past the text. The
        // buttons stack leftward from the right edge.
        int homeX = w - PAD;
        if (own.hasHome()) {
            SimpleTextButton goHome = SimpleTextButton.create(this,
                Component.literal("Go Home"), Icons.MARKER,
                mb -> send("nation home go"));
            goHome.setHeight(TERRITORY_BUTTON_ROW_H - 2);
            goHome.setPos(homeX - goHome.width, homeRowY);
            add(goHome);
            homeX -= goHome.width + 3;
        }
        // Set Home sits left of Go Home when the nation has a home, and at the right edge
        // otherwise.
        if (state.can(NationPermission.SET_HOME)) {
            SimpleTextButton setHome = SimpleTextButton.create(this,
                Component.literal("Set Home"), Icons.MARKER,
                mb -> send("nation home set"));
            setHome.setHeight(TERRITORY_BUTTON_ROW_H - 2);
            setHome.setPos(homeX - setHome.width, homeRowY);
            add(setHome);
        }
        // The claims row comes next, so y moves past the whole button row.
        y = homeRowY + TERRITORY_BUTTON_ROW_H;

        // Claims row
        y += CLAIMS_ROW_H;

        // Roles — "Manage Roles" button below the role info row
        y += DIVIDER_GAP;
        // These steps mirror drawTerritory's trailing gap and drawRoles' header and role line,
        // placing the button just below the "Your role" text.
        y += SECTION_HEADER_H;
        y += ROLE_INFO_ROW_H;

        SimpleTextButton manageRolesBtn = SimpleTextButton.create(this,
            Component.literal("Manage Roles"), Icons.JACKET,
            mb -> Minecraft.getInstance().setScreen(
                new WnNationRolesScreen(Minecraft.getInstance().screen)));
        manageRolesBtn.setHeight(ROLE_BUTTON_ROW_H - 2);
        manageRolesBtn.setPos(PAD, y);
        add(manageRolesBtn);
    }

    /**
     * Widget positions are set absolutely in addWidgets, so nothing is re-aligned here.
     */
    @Override
    public void alignWidgets() {
        // No-op; widget y is computed in addWidgets.
    }

    @Override
    public void drawBackground(GuiGraphics gfx, Theme theme, int x, int y, int w, int h) {
        // The background fill comes before the nation check, so the panel area is painted even
        // when there is nothing to show.
        WnClientState state = WnClientState.get();
        WnUI.fill(gfx, x, y, w, h, 0xFF191E26);
        if (!state.inNation()) return;
        WnClientState.NationEntry own = state.ownNationId()
            .flatMap(state::nationById)
            .orElse(null);
        if (own == null) return;
        // The relation summary must be refreshed before drawStats and drawDiplomacy read the
        // cached counts and names.
        refreshRelationSummaryIfStale(state);
        Font font = Minecraft.getInstance().font;

        int y0 = drawHeader(gfx, font, x, y, w, own);
        divider(gfx, x, y0 - 1, w);

        y0 = drawStats(gfx, font, x, y0, w, state, own);
        divider(gfx, x, y0 - 1, w);

        // Tab bar rendering (just draw tab underline for the active one)
        y0 += TAB_ROW_H;
        drawTabUnderline(gfx, x);
        y0 += DIVIDER_GAP;
        divider(gfx, x, y0 - 1, w);

        if (activeTab == Tab.WARS) {
            y0 = drawWars(gfx, font, x, y0, w, state);
            divider(gfx, x, y0 - 1, w);
            drawDiplomacy(gfx, font, x, y0, w, state);
        } else {
            y0 = drawTerritory(gfx, font, x, y0, w, state, own);
            divider(gfx, x, y0 - 1, w);
            drawRoles(gfx, font, x, y0, w, state, own);
        }
    }

    private void divider(GuiGraphics gfx, int x, int y, int w) {
        // Each divider is a one-pixel line inset by PAD on both sides.
        gfx.fill(x + PAD, y, x + w - PAD, y + 1, 0xFF2E3744);
    }

    private void drawTabUnderline(GuiGraphics gfx, int x) {
        // Draw a 2px accent underline under the active tab button.
        Widget active = (activeTab == Tab.WARS) ? warsTabBtn : territoryTabBtn;
        // The button is null when addWidgets has not run or returned early, so no underline is
        // drawn.
        if (active == null) return;
        // A 2-pixel bar is drawn directly under the active button, using the button's own screen
        // position and size.
        gfx.fill(active.getX(), active.getY() + active.height,
            active.getX() + active.width, active.getY() + active.height + 2,
            0xFF3B72C9);
    }

    private void refreshRelationSummaryIfStale(WnClientState state) {
        // Staleness is judged by object identity. The summary is recomputed only when
        // WnClientState.get() returns a different instance, so changes made inside the same
        // instance keep the old counts.
        if (state == relSummaryFor) return;
        long allies = 0, enemies = 0;
        List<String> allyNames = new ArrayList<>();
        for (WnClientState.RelationEntry rel : state.relations()) {
            if (rel.state() == RelationState.ALLY) {
                allies++;
                // The ally count includes every ALLY relation, but a name is added only when the
                // nation lookup resolves. The name list can therefore be shorter than
                // cachedAllies.
                state.nationById(rel.nationId())
                    .ifPresent(n -> allyNames.add(n.displayName()));
            } else if (rel.state() == RelationState.ENEMY) {
                enemies++;
            }
        }
        cachedAllies = allies;
        cachedEnemies = enemies;
        cachedAllyNames = allyNames;
        relSummaryFor = state;
    }

    private int drawHeader(GuiGraphics gfx, Font font, int x, int y, int w, WnClientState.NationEntry own) {
        int top = y + 2;
        // Color swatch
        int swatch = own.color() | 0xFF_000000;
        WnUI.fill(gfx, x + PAD, top, 10, 10, swatch);
        WnUI.stroke(gfx, x + PAD, top, 10, 10, 0xFF3A4453);
        // Nation name
        WnUI.label(gfx, font, own.displayName(), x + PAD + 14, top + 1, 0xFFE7EBF1);
        // Tier badge (right)
        String tierText = own.tier().displayName().toUpperCase(Locale.US);
        WnUI.Tone tierTone = WnUI.tierTone(own.tier());
        // The badge width is the text width plus 16 pixels of padding, and the badge is anchored
        // to the right edge.
        int badgeW = font.width(tierText) + 16;
        WnUI.badge(gfx, font, x + w - PAD - badgeW, top, tierText, tierTone);
        // Level + XP bar row
        int levelY = top + 12;
        int level = own.level();
        String lvlText = "Lv " + level;
        WnUI.label(gfx, font, lvlText, x + PAD, levelY + 1, 0xFF94A0B0);
        int barX = x + PAD + font.width(lvlText) + 6;
        // The XP bar takes the rest of the row after the "Lv N" label, but is never narrower than
        // 20 pixels.
        int barW = Math.max(20, x + w - PAD - barX);
        // Level thresholds grow quadratically. At level 3 the range is 400 to 900, so 650 xp gives
        // a fraction of 0.5. At level 0 the next threshold (0) is not above the current one (100),
        // so the bar shows full.
        int curThreshold = (level - 1) * (level - 1) * 100;
        int nextThreshold = level * level * 100;
        float frac = nextThreshold > curThreshold
            ? Math.min(1f, Math.max(0f, (float) (own.xp() - curThreshold) / (nextThreshold - curThreshold)))
            : 1f;
        WnUI.fill(gfx, barX, levelY + 2, barW, 5, 0xFF0F1318);
        // The width is truncated, so a fraction under one pixel's worth draws no fill.
        int filled = (int) (barW * frac);
        if (filled > 0) WnUI.fill(gfx, barX, levelY + 2, filled, 5, 0xFF3B72C9);
        WnUI.stroke(gfx, barX, levelY + 2, barW, 5, 0xFF2E3744);

        // Founded line
        int foundedY = levelY + 10;
        // A foundedAt of zero or less is treated as unknown instead of formatting the epoch start.
        String founded = own.foundedAt() > 0
            ? "Founded " + FOUNDED_FMT.format(Instant.ofEpochMilli(own.foundedAt()))
            : "Founded date unknown";
        WnUI.label(gfx, font, founded, x + PAD, foundedY, 0xFF6C7787);

        // The header always takes HEADER_H, whatever was drawn, so the y offsets in addWidgets
        // stay valid.
        return y + HEADER_H;
    }

    private int drawStats(GuiGraphics gfx, Font font, int x, int y, int w, WnClientState state, WnClientState.NationEntry own) {
        // The ally and enemy counts come from the cached summary, not from a fresh scan of
        // relations.
        String line1 = "Members " + own.memberCount() + "   Claims " + own.claimCount() + "/" + own.claimCap()
            + "   Allies " + cachedAllies;
        String line2 = "Enemies " + cachedEnemies + "   Wars " + own.warsWon() + "-" + own.warsLost();
        WnUI.label(gfx, font, line1, x + PAD, y + 2, 0xFF94A0B0);
        WnUI.label(gfx, font, line2, x + PAD, y + 2 + 11, 0xFF94A0B0);
        // The returned y includes the trailing gap, which holds the divider drawBackground draws
        // at y0 - 1.
        return y + STATS_H + DIVIDER_GAP;
    }

    private int drawWars(GuiGraphics gfx, Font font, int x, int y, int w, WnClientState state) {
        List<WnClientState.WarEntry> wars = ownWars(state);
        // The header count covers every own war, even though at most MAX_WARS_SHOWN rows follow.
        WnUI.label(gfx, font, "ACTIVE WARS (" + wars.size() + ")", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        int shown = Math.min(wars.size(), MAX_WARS_SHOWN);
        if (shown == 0) {
            WnUI.label(gfx, font, "At peace.", x + PAD, y + 1, 0xFF6C7787);
            return y + NO_WAR_H + DIVIDER_GAP;
        }
        UUID ownId = state.ownNationId().orElse(null);
        // The score bar is at most 80 pixels wide. At the 220 floor that is min(80, 152) = 80.
        int barW = Math.min(80, w - PAD * 2 - 60);
        for (int i = 0; i < shown; i++) {
            WnClientState.WarEntry war = wars.get(i);
            // The title is tinted differently when the own nation is the attacker. If the own id
            // is unknown, it takes the defender tint.
            boolean ownAtt = ownId != null && ownId.equals(war.attacker());
            String title = war.attackerName() + " vs " + war.defenderName();
            int titleColor = ownAtt ? 0xFFEF8A7D : 0xFFEFD180;
            WnUI.label(gfx, font, title, x + PAD, y + 1, titleColor);
            // Score on the right column.
            String score = war.attackerScore() + " - " + war.defenderScore();
            int scoreW = font.width(score);
            gfx.drawString(font, score, x + w - PAD - scoreW, y + 1, 0xFF94A0B0, false);
            // Score bar.
            int barY = y + 10;
            gfx.fill(x + PAD, barY, x + PAD + barW, barY + 5, 0xFF111111);
            // Flooring the total at 1 avoids dividing by zero when both scores are 0; both fills
            // are then empty.
            int total = Math.max(1, war.attackerScore() + war.defenderScore());
            // With scores 30 and 10 and a width of 80, attacker red fills 60 from the left and
            // defender blue fills 20 from the right. Integer division can leave a dark gap between
            // them.
            int aw = barW * war.attackerScore() / total;
            if (aw > 0) gfx.fill(x + PAD, barY, x + PAD + aw, barY + 5, 0xFFCC2222);
            int dw = barW * war.defenderScore() / total;
            if (dw > 0) gfx.fill(x + PAD + barW - dw, barY, x + PAD + barW, barY + 5, 0xFF2244CC);
            // War model + phase
            String phaseName = war.phase() == null ? "" : war.phase();
            // The phase is normalized to an initial capital with the rest lowercase; a null phase
            // becomes empty and adds nothing.
            if (!phaseName.isEmpty()) phaseName = phaseName.substring(0, 1).toUpperCase(Locale.US) + phaseName.substring(1).toLowerCase(Locale.US);
            String meta = (war.warModel() == null ? "" : war.warModel())
                + (phaseName.isEmpty() ? "" : " · " + phaseName);
            if (war.hasPendingPeace()) meta += "  ✈ PEACE PENDING";
            // The "+N more" note goes only on the last painted row. With 5 wars it reads "(+3
            // more)".
            if (i == shown - 1 && wars.size() > shown) {
                meta += (meta.isEmpty() ? "" : "  ") + "(+" + (wars.size() - shown) + " more)";
            }
            // Rows with a pending peace use the warm title color so they stand out.
            WnUI.label(gfx, font, meta, x + PAD, y + 18, war.hasPendingPeace() ? 0xFFEFD180 : 0xFF6C7787);
            y += WAR_ROW_H;
        }
        return y + DIVIDER_GAP;
    }

    private int drawDiplomacy(GuiGraphics gfx, Font font, int x, int y, int w, WnClientState state) {
        WnUI.label(gfx, font, "DIPLOMACY", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        // Allies list
        List<String> allyNames = cachedAllyNames;
        String alliesLine;
        // Up to three ally names are listed. With 5 names the line reads "Allies (5): A, B, C (+2
        // more)", using the name count rather than cachedAllies.
        if (allyNames.isEmpty()) {
            alliesLine = "Allies: none";
        } else {
            int shown = Math.min(3, allyNames.size());
            StringBuilder sb = new StringBuilder("Allies (" + allyNames.size() + "): ");
            sb.append(String.join(", ", allyNames.subList(0, shown)));
            if (allyNames.size() > shown) sb.append(" (+").append(allyNames.size() - shown).append(" more)");
            alliesLine = sb.toString();
        }
        WnUI.label(gfx, font, alliesLine, x + PAD, y + 1, 0xFF8AC77D);
        y += RELATION_ROW_H;

        // Wars list
        List<WnClientState.WarEntry> wars = ownWars(state);
        // This uses the same two-war cap as the widget path, so each painted line has its peace
        // buttons on the same row.
        int shown = Math.min(wars.size(), MAX_WARS_SHOWN);
        if (shown == 0) {
            WnUI.label(gfx, font, "No active wars.", x + PAD, y + 1, 0xFF6C7787);
            y += RELATION_ROW_H;
        } else {
            for (int i = 0; i < shown; i++) {
                WnClientState.WarEntry war = wars.get(i);
                String other = otherName(state, war);
                String status = war.hasPendingPeace() ? " (peace pending)" : "";
                WnUI.label(gfx, font, "⚔ " + other + status, x + PAD, y + 1, 0xFFEF8A7D);
                y += RELATION_ROW_H;
            }
        }

        // Space for the action button row
        return y + DIPLO_ACTION_ROW_H + DIVIDER_GAP;
    }

    private int drawTerritory(GuiGraphics gfx, Font font, int x, int y, int w, WnClientState state, WnClientState.NationEntry own) {
        // Header
        WnUI.label(gfx, font, "TERRITORY", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        // Home location
        String home = own.hasHome()
            ? "Home: " + shortDim(own.homeDimension()) + " (" + own.homeChunkX() + ", " + own.homeChunkZ() + ")"
            : "No home set.";
        // shortDim drops any namespace from the dimension id. The numbers shown are chunk
        // coordinates, not block coordinates.
        WnUI.label(gfx, font, home, x + PAD, y + 2, 0xFF94A0B0);
        // This skips both the text row and the button row that addWidgets fills with Go Home and
        // Set Home.
        y += TERRITORY_ROW_H + TERRITORY_BUTTON_ROW_H;

        // Claims
        WnUI.label(gfx, font, "Claims: " + own.claimCount() + " / " + own.claimCap(), x + PAD, y + 1, 0xFF6C7787);
        y += CLAIMS_ROW_H;
        return y + DIVIDER_GAP;
    }

    private void drawRoles(GuiGraphics gfx, Font font, int x, int y, int w, WnClientState state, WnClientState.NationEntry own) {
        // Section header
        WnUI.label(gfx, font, "ROLES", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        // Own role info
        String roleLine = "Your role: " + state.ownRoleName();
        WnUI.label(gfx, font, roleLine, x + PAD, y + 2, 0xFF94A0B0);

        // Role count
        int roleCount = own.roles().size();
        // The count is singular only for exactly one role, and it is right-aligned on the role
        // line.
        String countText = roleCount + (roleCount == 1 ? " role" : " roles");
        int countW = font.width(countText);
        gfx.drawString(font, countText, x + w - PAD - countW, y + 2, 0xFF6C7787, false);
    }

    private static String shortDim(String dimension) {
        // Null becomes "?". An id like "minecraft:the_nether" becomes "the_nether", and an id with
        // no colon is returned whole.
        if (dimension == null) return "?";
        int idx = dimension.indexOf(':');
        return idx >= 0 ? dimension.substring(idx + 1) : dimension;
    }

    /** The own nation's wars, filtered as {@code PeaceManagementScreen.ownWars} does. */
    private static List<WnClientState.WarEntry> ownWars(WnClientState state) {
        // With no own nation id the filter rejects every war, so the result is an empty list.
        UUID own = state.ownNationId().orElse(null);
        return state.activeWars().stream().filter(w -> own != null && (own.equals(w.attacker()) || own.equals(w.defender()))).toList();
    }

    private static String otherName(WnClientState state, WnClientState.WarEntry war) {
        UUID own = state.ownNationId().orElse(null);
        // When the own nation is not the attacker, or its id is unknown, the attacker's name is
        // returned on the assumption that the own side is the defender.
        if (own != null && own.equals(war.attacker())) return war.defenderName();
        return war.attackerName();
    }

    private static void send(String command) {
        Minecraft mc = Minecraft.getInstance();
        // sendCommand takes the command text without a leading slash. Nothing is sent while there
        // is no local player.
        if (mc.player != null) mc.player.connection.sendCommand(command);
    }
}
