/*
 * Lets the viewer edit their own nation's description and MOTD, its join policy and ally building,
 * and view a role summary with a button to the roles screen. Each change is sent to the server as
 * a command through the player's connection; this screen never writes to WnClientState.
 * Permissions read from the state decide which controls are editable or active. computeLayout
 * fixes the row offsets that init uses to place widgets and render uses to draw labels. Typed text
 * is carried in descText and motdText across re-inits and removal.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnEditBox;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Screen for editing the viewer's own nation - description, MOTD, join
 * policy, ally building, and a role overview. The per-rank capability
 * editor is reached via {@link WnNationRolesScreen}.
 *
 * <p>Controls gate on {@link WnClientState#can}; changes are sent as
 * commands and controls stay greyed for ranks without the permission.</p>
 */
public final class WnNationSettingsScreen extends WnScreenBase {

    private static final int W = 300;
    private static final int MIN_H = 220;
    private static final int PAD = 6;

    private static final int HEADER_H = 24;
    private static final int FIELD_ROW_H = 20;
    private static final int TOGGLE_ROW_H = 16;
    private static final int SECTION_HEADER_H = 11;    // small "ROLES" caps header
    private static final int ROLES_ROW_H = 20;
    private static final int ROW_GAP = 3;
    private static final int DIVIDER_GAP = 6;
    private static final int LABEL_COL_W = 74;

    private static final String NO_MANAGE_SETTINGS_REASON = "You lack Manage Settings.";

    private final Screen parent;

    /**
     * H is not a constant here: computeLayout derives it before each layout pass.
     */
    private int left, top, H;

    /**
     * Row offsets from the panel's top edge, filled in by computeLayout and shared by init and
     * render.
     */
    private int descY, motdY, joinPolicyY, allyBuildY;
    private int rolesHeaderY, rolesRowY;

    private WnEditBox descBox;
    private WnEditBox motdBox;

    /**
     * Working copies of the field text, so edits outlive the widgets that are recreated on every
     * init.
     */
    private String descText;
    private String motdText;

    /**
     * The text fields are seeded once here. init reuses descText and motdText, so typed edits
     * saved in removed() or at the next init survive a re-init.
     */
    public WnNationSettingsScreen(Screen parent) {
        super(Component.literal("Nation Settings"));
        this.parent = parent;
        WnClientState state = WnClientState.get();
        WnClientState.NationEntry own = state.ownNationId()
                .flatMap(state::nationById).orElse(null);
        // With no own nation entry the description starts empty.
        this.descText = own == null ? "" : own.description();
        this.motdText = state.ownMotd();
    }

    @Override
    protected void init() {
        // A resize rebuilds the widgets without removed(), so unsaved text is kept here too.
        if (descBox != null) descText = descBox.getValue();
        if (motdBox != null) motdText = motdBox.getValue();
        WnClientState state = WnClientState.get();
        WnClientState.NationEntry own = state.ownNationId()
                .flatMap(state::nationById).orElse(null);

        // The layout must be computed before centring, because top depends on H.
        computeLayout();
        left = (width - W) / 2;
        top = (height - H) / 2;

        addRenderableWidget(new WnButton(left + W - PAD - 50,
                top + H - PAD - 16, 50, 16,
                "Close", WnUI.Variant.GHOST, this::onClose));

        // The Close button is added before this return, so a viewer outside a nation can still
        // leave; render then shows the not-in-a-nation message.
        if (own == null) return;

        boolean canManage = state.can(NationPermission.MANAGE_SETTINGS);
        boolean canMotd = state.can(NationPermission.SET_MOTD);

        int descBoxX = left + PAD + LABEL_COL_W;
        // 300 - 12 - 74 - 40 gives a 174-wide box at left + 80. The Save button at left + 258, 36
        // wide, ends exactly at the right padding.
        int descBoxW = W - PAD * 2 - LABEL_COL_W - 40;
        descBox = new WnEditBox(font, descBoxX, top + descY + 4, descBoxW, 12, Component.literal("Description"));
        descBox.setMaxLength(200);
        descBox.setValue(descText);
        descBox.setEditable(canManage);
        // Added without rendering because render draws the well and the box itself after its
        // label.
        addWidget(descBox);
        // Without the permission the box stays visible but read-only, and no Save button is
        // created.
        if (canManage) {
            addRenderableWidget(new WnButton(descBoxX + descBoxW + 4, top + descY + 3, 36, 14,
                    "Save", WnUI.Variant.NEUTRAL,
                    () -> send("nation description " + descBox.getValue())));
        }

        motdBox = new WnEditBox(font, descBoxX, top + motdY + 4, descBoxW, 12, Component.literal("MOTD"));
        motdBox.setMaxLength(200);
        motdBox.setValue(motdText);
        motdBox.setEditable(canMotd);
        addWidget(motdBox);
        if (canMotd) {
            // A blank MOTD is sent as the clear command rather than as an empty argument.
            addRenderableWidget(new WnButton(descBoxX + descBoxW + 4, top + motdY + 3, 36, 14,
                    "Save", WnUI.Variant.NEUTRAL,
                    () -> send(motdBox.getValue().isBlank()
                            ? "nation motd clear"
                            : "nation motd " + motdBox.getValue())));
        }

        NationJoinPolicy initialPolicy = NationJoinPolicy.parse(own.joinPolicy());
        // A policy string that does not parse falls back to APPLICATION for the starting label and
        // the start of the cycle.
        if (initialPolicy == null) initialPolicy = NationJoinPolicy.APPLICATION;
        addCycleButton(left + W - PAD - 90, top + joinPolicyY + 1, 90,
                initialPolicy, NationJoinPolicy.values(), canManage,
                NationJoinPolicy::displayName, p -> send("nation setjoin " + p.name().toLowerCase()));

        // The one-element array lets the click handler relabel the button it belongs to. The
        // AtomicReference holds the toggled value between clicks.
        final AtomicReference<Boolean> allyState = new AtomicReference<>(own.allowAllyBuild());
        final WnButton allyBtnHolder[] = new WnButton[1];
        allyBtnHolder[0] = new WnButton(left + W - PAD - 50, top + allyBuildY + 1, 50, 14,
                allyState.get() ? "ON" : "OFF", WnUI.Variant.NEUTRAL, () -> {
            // The local state and the label flip as soon as the command is sent; no reply from the
            // server is awaited.
            boolean next = !allyState.get();
            allyState.set(next);
            send("nation allybuild " + (next ? "on" : "off"));
            allyBtnHolder[0].setMessage(Component.literal(next ? "ON" : "OFF"));
        });
        allyBtnHolder[0].setActiveWithReason(canManage, NO_MANAGE_SETTINGS_REASON);
        addRenderableWidget(allyBtnHolder[0]);

        // Unlike the other controls, this button is not gated on any permission here.
        addRenderableWidget(
                new WnButton(left + W - PAD - 90, top + rolesRowY, 90, 16, "Manage Roles",
                        WnUI.Variant.NEUTRAL,
                        () -> minecraft.setScreen(new WnNationRolesScreen(this))));
    }

    /**
     * Stacks the rows top-down. Traced: desc 24, motd 47, join 76, ally 95, roles header 120,
     * roles row 131; the end plus 26 is 177, so H becomes the minimum of 220.
     */
    private void computeLayout() {
        int y = HEADER_H;
        descY = y; y += FIELD_ROW_H + ROW_GAP;
        motdY = y; y += FIELD_ROW_H + ROW_GAP;
        y += DIVIDER_GAP;
        joinPolicyY = y; y += TOGGLE_ROW_H + ROW_GAP;
        allyBuildY = y; y += TOGGLE_ROW_H + ROW_GAP;
        y += DIVIDER_GAP;
        rolesHeaderY = y; y += SECTION_HEADER_H;
        rolesRowY = y; y += ROLES_ROW_H;
        y += 26;   // bottom bar
        H = Math.max(MIN_H, y);
    }

    /**
     * Builds a button that steps through values in order, calls onSelect with each new value and
     * relabels itself.
     */
    private <T> void addCycleButton(int x, int y, int w, T initial, T[] values,
                                       boolean active, Function<T, String> label, Consumer<T> onSelect) {
        final AtomicReference<T> cur = new AtomicReference<>(initial);
        final WnButton[] holder = new WnButton[1];
        holder[0] = new WnButton(x, y, w, 14, label.apply(initial), WnUI.Variant.NEUTRAL, () -> {
            // The lookup uses equals on a list view of the array. A value not in the array gives
            // -1, so the next pick is the first value; with three values, index 2 wraps to 0.
            int idx = Arrays.asList(values).indexOf(cur.get());
            T next = values[(idx + 1) % values.length];
            cur.set(next);
            onSelect.accept(next);
            holder[0].setMessage(Component.literal(label.apply(next)));
        });
        // The disabled reason is always the Manage Settings text, whatever the caller gates on.
        holder[0].setActiveWithReason(active, NO_MANAGE_SETTINGS_REASON);
        addRenderableWidget(holder[0]);
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        gfx.fillGradient(0, 0, width, height, 0xC00B0E12, 0xCC06080A);

        WnUI.panel(gfx, left, top, W, H);
        WnUI.panelHeader(gfx, font, left, top, W, "Nation Settings");

        WnClientState state = WnClientState.get();
        WnClientState.NationEntry own = state.ownNationId()
                .flatMap(state::nationById).orElse(null);
        // descBox is null when init returned early for a viewer outside a nation, so only the
        // message is drawn.
        if (own == null || descBox == null) {
            WnUI.labelCentered(gfx, font, "You are not in a nation.",
                    left + W / 2, top + H / 2, 0xFF6C7787);
            super.render(gfx, mouseX, mouseY, delta);
            return;
        }

        int labelX = left + PAD;

        WnUI.label(gfx, font, "Description", labelX, top + descY + 6, 0xFF6C7787);
        descBox.renderWell(gfx);
        descBox.render(gfx, mouseX, mouseY, delta);

        WnUI.label(gfx, font, "MOTD", labelX, top + motdY + 6, 0xFF6C7787);
        motdBox.renderWell(gfx);
        motdBox.render(gfx, mouseX, mouseY, delta);

        // Each divider sits 2 pixels into the gap above its section, for example top + 76 - 6 + 2
        // = top + 72 for the join-policy row.
        divider(gfx, top + joinPolicyY - DIVIDER_GAP + 2);
        WnUI.label(gfx, font, "Join Policy", labelX, top + joinPolicyY + 4, 0xFF6C7787);
        WnUI.label(gfx, font, "Ally Building", labelX, top + allyBuildY + 4, 0xFF6C7787);

        divider(gfx, top + rolesHeaderY - DIVIDER_GAP + 2);
        WnUI.label(gfx, font, "ROLES", labelX, top + rolesHeaderY + 1, 0xFF6C7787);
        int roleCount = own.roles().size();
        // The count covers own.roles() only, with the Leader named separately; a count of 1 uses
        // the singular word.
        String rolesSummary = roleCount + (roleCount == 1 ? " custom role" : " custom roles") + " + Leader";
        WnUI.label(gfx, font, rolesSummary, labelX, top + rolesRowY + 4, 0xFF94A0B0);

        super.render(gfx, mouseX, mouseY, delta);
    }

    private void divider(GuiGraphics gfx, int y) {
        gfx.fill(left + PAD, y, left + W - PAD, y + 1, 0xFF2E3744);
    }

    private void send(String command) {
        // Without a client or a player the command is silently dropped.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(command);
        }
    }

    @Override
    public void removed() {
        // Keeps the typed text when another screen, such as the roles screen, replaces this one,
        // so the next init of this same instance restores it.
        if (descBox != null) descText = descBox.getValue();
        if (motdBox != null) motdText = motdBox.getValue();
        super.removed();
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
