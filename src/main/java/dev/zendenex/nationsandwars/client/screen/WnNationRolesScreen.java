/*
 * A role-management screen that keeps its own copy of the player's nation roles, taken from
 * WnClientState when constructed, and edits that copy optimistically while sending a matching
 * "nation role ..." chat command for each change. init places the panel and tab buttons and then
 * calls rebuildContent, which tears down the current tab's widgets and builds either the ROLES tab
 * (role list, create row, then the detail pane through rebuildRoleDetail) or the ASSIGN tab
 * (member list). Action handlers change localRoles, send the command, then rebuild the whole tab
 * or only the detail pane. Rendering draws the panel chrome and tab-specific text before
 * super.render draws the registered renderable widgets.
 */
package dev.zendenex.nationsandwars.client.screen;

import dev.zendenex.nationsandwars.client.screen.widget.MemberRoleListWidget;
import dev.zendenex.nationsandwars.client.screen.widget.RoleListWidget;
import dev.zendenex.nationsandwars.client.screen.widget.RolePermissionListWidget;
import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnColorSwatchButton;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;
import dev.zendenex.nationsandwars.client.ui.WnEditBox;
import dev.zendenex.nationsandwars.client.ui.WnScreenBase;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.NationColor;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationRoleNames;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The Nation Roles screen: two top-level tabs, ROLES and ASSIGN. Lists, reorders, creates, renames
 * and deletes roles, edits their permissions, and assigns roles to members.
 *
 * Layout: side-by-side (150 role list left, role detail right).
 */
public final class WnNationRolesScreen extends WnScreenBase {

    // ---- Dimensions ----
    private static final int W = 460;
    /**
     * The panel is W by H (460 by 280) and is centred in init; every y offset below is relative to
     * top and every x offset to left.
     */
    private static final int H = 280;
    private static final int PAD = 6;
    private static final int HEADER_H = 24;
    private static final int TAB_ROW_Y = 27;
    private static final int TAB_ROW_H = 14;
    /**
     * TAB_ROW_Y + TAB_ROW_H is 41, so content starts 4 pixels below the tab row.
     */
    private static final int CONTENT_Y = 45;
    /**
     * Height kept clear at the panel bottom for the Close button, which sits at top + H - PAD -
     * 16.
     */
    private static final int BOTTOM_BAR_H = 24;

    // Left role-list column
    private static final int LEFT_COL_W = 150;
    /**
     * The left column starts with a non-interactive LEADER row, so the role list begins
     * LEADER_ROW_H + GAP below CONTENT_Y.
     */
    private static final int LEADER_ROW_H = 16;
    private static final int GAP = 3;
    private static final int CREATE_ROW_H = 16;
    private static final int CREATE_HINT_H = 9;
    // Right detail pane
    private static final int RIGHT_COL_X_OFF = 168;

    /**
     * Heights of the detail pane's rows; rebuildRoleDetail and renderRolesTab both derive y
     * positions from them and must stay in step, e.g. moveY = 45 + 16 + 3 = 64 and the permission
     * list at 64 + 14 + 5 + 11 = 94.
     */
    private static final int NAME_ROW_H = 16;
    private static final int MOVE_ROW_H = 14;
    private static final int DIVIDER_GAP = 5;
    private static final int SECTION_HEADER_H = 11;

    // Delete + reassign
    private static final int DELETE_ROW_H = 16;
    /**
     * With these, deleteY = 280 - 24 - 6 - 16 = 234 and reassignY = 234 - 16 - 3 = 215, so the
     * permission list gets 215 - 3 - 94 = 118 pixels.
     */
    private static final int REASSIGN_ROW_H = 16;

    /** Tool-tip applied to controls disabled by manage permission. */
    private static final String NO_MANAGE_ROLES_REASON = "You lack Manage Roles.";

    /**
     * Which content set rebuildContent builds and render draws.
     */
    public enum Tab {ROLES, ASSIGN}

    /**
     * Screen restored by onClose.
     */
    private final Screen parent;

    // Top-level state
    private Tab tab = Tab.ROLES;

    // Canonical local role list
    private List<WnClientState.RoleEntry> localRoles = new ArrayList<>();
    /**
     * Selection is held by role id, not index, so it survives renames and reorders; null when
     * there are no roles.
     */
    private UUID selectedRoleId;
    /**
     * Role that holders of the selected role move to on delete; cleared on each new selection and
     * filled in by rebuildRoleDetail.
     */
    private UUID reassignToRoleId;
    private String createError;
    /**
     * Validation messages drawn in place of the create hint and the Name label; null means no
     * error.
     */
    private String nameError;

    // Layout caches
    private int left, top;
    /**
     * Set by buildRolesTab and read by renderRolesTab to place the create hint.
     */
    private int leftListY, leftListH;
    private int createRowY;

    // Permission / rank context
    private boolean canManageRoles;
    /**
     * Snapshotted once in the constructor; ownRank bounds which roles the ASSIGN tab offers.
     */
    private boolean canAssign;
    private int ownRank;

    /**
     * The tab buttons are added once in init and live outside both widget buckets, so tab rebuilds
     * never remove them.
     */
    private WnButton rolesTabBtn;
    private WnButton assignTabBtn;

    // ---- Dynamic widget tracking ----
    // Only the current tab's interactive widgets are tracked, torn down + rebuilt wholesale on every
    // switch. Detail-pane widgets live in a second bucket so they can be rebuilt on their own. The
    // addWidget/addRenderableWidget calls happen inside track/trackRenderable, which also
    // record the widget in the given bucket.
    private final List<AbstractWidget> dynamicWidgets = new ArrayList<>();
    /**
     * Detail-pane widgets, kept apart so rebuildRoleDetail can replace them without rebuilding the
     * role list or create row.
     */
    private final List<AbstractWidget> detailWidgets = new ArrayList<>();

    // ROLES tab widgets
    private WnEditBox createBox;
    /**
     * These references are nulled when their widgets are removed, so the null checks in render and
     * doScroll skip stale widgets.
     */
    private RoleListWidget roleList;
    private WnEditBox nameBox;
    private RolePermissionListWidget permList;

    // ASSIGN tab widgets
    private MemberRoleListWidget memberList;

    /**
     * Permissions, rank and roles are read from WnClientState only here; later changes there are
     * not seen while the screen is open.
     */
    public WnNationRolesScreen(Screen parent) {
        super(Component.literal("Nation Roles"));
        this.parent = parent;

        WnClientState client = WnClientState.get();
        this.canManageRoles = client.can(NationPermission.MANAGE_ROLES);
        this.canAssign = client.can(NationPermission.PROMOTE_MEMBERS);
        this.ownRank = client.ownRank();

        // Resolves the player's own nation; with no nation id or no matching entry this is null
        // and the screen starts with no roles.
        WnClientState.NationEntry own = client.ownNationId()
                .flatMap(client::nationById)
                .orElse(null);
        // Copying into a new ArrayList lets the handlers add, remove and swap roles without
        // touching the client state's list.
        this.localRoles = own == null ? new ArrayList<>() : new ArrayList<>(own.roles());
        // The first role, index 0, is selected by default.
        this.selectedRoleId = localRoles.isEmpty() ? null : localRoles.get(0).roleId();
    }

    @Override
    protected void init() {
        // Centres the panel; init can run again with a new width and height, which recomputes
        // these and rebuilds the content.
        this.left = (this.width - W) / 2;
        this.top = (this.height - H) / 2;

        // Top-level tab buttons
        this.rolesTabBtn = new WnButton(left + PAD, top + TAB_ROW_Y, 100, TAB_ROW_H, "Roles",
                WnUI.Variant.NEUTRAL, () -> switchTab(Tab.ROLES));
        addRenderableWidget(rolesTabBtn);
        // The Assign tab sits 100 + 4 pixels right of the Roles tab.
        this.assignTabBtn = new WnButton(left + PAD + 100 + 4, top + TAB_ROW_Y, 100, TAB_ROW_H, "Assign",
                WnUI.Variant.NEUTRAL, () -> switchTab(Tab.ASSIGN));
        addRenderableWidget(assignTabBtn);

        // Close anchored at the panel's outer bottom-right.
        addRenderableWidget(new WnButton(left + W - PAD - 50, top + H - PAD - 16, 50, 16, "Close",
                WnUI.Variant.GHOST, this::onClose));

        // Must run after the tab buttons exist, because rebuildContent sets their active flags.
        rebuildContent();
    }

    private void switchTab(Tab newTab) {
        // Re-clicking the current tab does nothing, which also keeps its state such as text typed
        // into the create box.
        if (tab == newTab) return;
        this.tab = newTab;
        rebuildContent();
    }

    private void selectRole(UUID roleId) {
        // Clicking the selected role again is a no-op; a new selection drops the reassign target
        // and name error, which belong to the old role.
        if (Objects.equals(selectedRoleId, roleId)) return;
        this.selectedRoleId = roleId;
        this.reassignToRoleId = null;
        this.nameError = null;
        // A full rebuild is needed because RoleListWidget receives the selected id only when
        // constructed.
        rebuildContent();
    }

    /** Full content rebuild for the current tab. */
    private void rebuildContent() {
        clearDynamicWidgets();

        // The button of the shown tab is disabled and the other enabled; render underlines the
        // active one.
        rolesTabBtn.active = tab != Tab.ROLES;
        assignTabBtn.active = tab != Tab.ASSIGN;

        if (tab == Tab.ROLES) buildRolesTab();
        else buildAssignTab();
    }

    private void clearDynamicWidgets() {
        // Detail widgets are cleared first, then the tab widgets, so neither bucket keeps widgets
        // no longer on screen.
        clearDetailWidgets();
        for (AbstractWidget w : dynamicWidgets) removeWidget(w);
        dynamicWidgets.clear();
        createBox = null;
        roleList = null;
        memberList = null;
    }

    /** Detach detail-pane widgets without touching the role list. */
    private void clearDetailWidgets() {
        // Only the detail bucket is emptied here, leaving the role list and create row in place.
        for (AbstractWidget w : detailWidgets) removeWidget(w);
        detailWidgets.clear();
        nameBox = null;
        permList = null;
    }

    /**
     * Registers the widget with addWidget only, so it receives input but super.render does not
     * draw it; renderRolesTab and renderAssignTab draw these themselves.
     */
    private <T extends AbstractWidget> T track(T w, List<AbstractWidget> bucket) {
        addWidget(w);
        bucket.add(w);
        return w;
    }

    /**
     * Registers the widget with addRenderableWidget, so super.render draws it and it also receives
     * input.
     */
    private <T extends AbstractWidget> T trackRenderable(T w, List<AbstractWidget> bucket) {
        addRenderableWidget(w);
        bucket.add(w);
        return w;
    }

    // ---- ROLES TAB ----

    private void buildRolesTab() {
        // Left column: leader info + list + create
        this.leftListY = CONTENT_Y + LEADER_ROW_H + GAP;
        // Worked numbers: leftListY = 45 + 16 + 3 = 64, the reserve below is 9 + 3 + 16 = 28, so
        // leftListH = 280 - 24 - 64 - 6 - 28 - 3 = 155 and createRowY = 64 + 155 + 3 = 222.
        int leftListBottomReserved = CREATE_HINT_H + GAP + CREATE_ROW_H;
        leftListH = H - BOTTOM_BAR_H - leftListY - PAD - leftListBottomReserved - GAP;
        createRowY = leftListY + leftListH + GAP;

        // The list shows localRoles and reports clicks through selectRole.
        roleList = track(new RoleListWidget(LEFT_COL_W, leftListH, left + PAD, top + leftListY,
                localRoles, selectedRoleId, this::selectRole), dynamicWidgets);

        // The create box is 150 - 50 - 4 = 96 wide, leaving room for the 50-wide Create button.
        createBox = track(new WnEditBox(font, left + PAD, top + createRowY + 2,
                        LEFT_COL_W - 50 - 4, 12, Component.literal("New role")),
                dynamicWidgets);
        createBox.setMaxLength(NationRoleNames.MAX);
        // Without Manage Roles the box is shown but not editable, and createRole returns early
        // anyway.
        createBox.setEditable(canManageRoles);

        WnButton createBtn = new WnButton(left + PAD + LEFT_COL_W - 50, top + createRowY + 1,
                50, 14, "Create", WnUI.Variant.NEUTRAL, this::createRole);
        createBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        trackRenderable(createBtn, dynamicWidgets);

        // The detail pane is built last, after the tab-level widgets.
        rebuildRoleDetail();
    }

    private Optional<WnClientState.RoleEntry> selected() {
        // Empty when nothing is selected, since equals(null) is false, or when the selected id is
        // no longer in localRoles.
        return localRoles.stream().filter(r -> r.roleId().equals(selectedRoleId)).findFirst();
    }

    /** Rebuild the right detail pane for the selected role (or nothing if none). */
    private void rebuildRoleDetail() {
        clearDetailWidgets();
        Optional<WnClientState.RoleEntry> selOpt = selected();
        // No selection leaves the right pane empty; renderRolesTab then draws a prompt instead.
        if (selOpt.isEmpty()) return;

        WnClientState.RoleEntry sel = selOpt.get();
        // Position in localRoles sets the Move Up and Move Down limits; index 0 is treated as the
        // most senior role.
        int idx = localRoles.indexOf(sel);

        int rightX = left + RIGHT_COL_X_OFF;
        // rightX = left + 168 and rightW = 460 - 168 - 6 = 286.
        int rightW = W - RIGHT_COL_X_OFF - PAD;

        // Row 1: color swatch + name edit box + rename button.
        int swatchW = 12;
        int renameW = 55;
        // Color swatch.
        WnColorSwatchButton colorSwatch = new WnColorSwatchButton(rightX, top + CONTENT_Y + 2, swatchW,
                sel.color(), newColor -> setRoleColor(sel.roleId(), newColor));
        // The swatch's callback applies the chosen color through setRoleColor.
        colorSwatch.active = canManageRoles;
        trackRenderable(colorSwatch, detailWidgets);
        // Name edit box fills the rest.
        nameBox = track(new WnEditBox(font, rightX + swatchW + 4, top + CONTENT_Y + 2,
                        rightW - swatchW - 4 - renameW - 5, 12, Component.literal("Role name")),
                detailWidgets);
        // The name box is 286 - 12 - 4 - 55 - 5 = 210 wide, sitting between the swatch and the
        // Rename button.
        nameBox.setMaxLength(NationRoleNames.MAX);
        // The box is rebuilt with the stored name on every detail rebuild, so any unsaved text in
        // it is replaced, e.g. after a permission toggle.
        nameBox.setValue(sel.name());
        nameBox.setEditable(canManageRoles);

        // Right-aligned: its x is rightX + 286 - 55.
        WnButton renameBtn = new WnButton(rightX + rightW - renameW, top + CONTENT_Y + 1,
                renameW, 14, "Rename", WnUI.Variant.NEUTRAL, () -> renameRole(sel.roleId()));
        renameBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        trackRenderable(renameBtn, detailWidgets);

        // Row 2: move up / move down / duplicate.
        int moveY = CONTENT_Y + NAME_ROW_H + GAP;
        WnButton upBtn = new WnButton(rightX, top + moveY, 70, 14, "^ Move Up",
                WnUI.Variant.NEUTRAL, () -> moveRole(sel.roleId(), true));
        // Disabled for the first role; the tooltip shows the permission reason first when both
        // apply.
        upBtn.setActiveWithReason(canManageRoles && idx > 0,
                !canManageRoles ? NO_MANAGE_ROLES_REASON : "Already the most senior role.");
        trackRenderable(upBtn, detailWidgets);

        WnButton downBtn = new WnButton(rightX + 74, top + moveY, 90, 14, "v Move Down",
                WnUI.Variant.NEUTRAL, () -> moveRole(sel.roleId(), false));
        // Disabled for the last role in the list.
        downBtn.setActiveWithReason(canManageRoles && idx < localRoles.size() - 1,
                !canManageRoles ? NO_MANAGE_ROLES_REASON : "Already the least senior role.");
        trackRenderable(downBtn, detailWidgets);

        // Right-aligned on the move row at rightX + 216.
        WnButton duplicateBtn = new WnButton(rightX + rightW - 70, top + moveY,
                70, 14, "Duplicate", WnUI.Variant.NEUTRAL, () -> cloneRole(sel.roleId()));
        duplicateBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
        trackRenderable(duplicateBtn, detailWidgets);

        // Permission grid
        int permListY = moveY + MOVE_ROW_H + DIVIDER_GAP + SECTION_HEADER_H;
        // Delete and reassign rows are stacked upward from the bottom bar, and the permission grid
        // takes whatever height remains above them.
        int deleteY = H - BOTTOM_BAR_H - PAD - DELETE_ROW_H;
        int reassignY = deleteY - REASSIGN_ROW_H - GAP;
        int permListH = reassignY - GAP - permListY;
        // Each checkbox change calls togglePermission with the permission and its new state;
        // canManageRoles is handed in so the list can show them read-only.
        permList = track(new RolePermissionListWidget(rightW, permListH, rightX, top + permListY,
                sel.permissions(), canManageRoles, (perm, granted) ->
                togglePermission(sel.roleId(), perm, granted)), detailWidgets);

        // Reassign row (only when members hold this role).
        java.util.List<WnClientState.MemberEntry> holders = WnClientState.get().members().stream()
                .filter(m -> sel.roleId().equals(m.roleId()))
                .toList();
        // Candidate reassignment targets: every role except the selected one.
        java.util.List<WnClientState.RoleEntry> otherRoles = localRoles.stream()
                .filter(r -> !r.roleId().equals(sel.roleId()))
                .toList();

        // The reassign row exists only when someone holds this role and there is somewhere to move
        // them.
        if (!holders.isEmpty() && !otherRoles.isEmpty()) {
            // Keeps the previous target while it is still a valid other role; otherwise falls back
            // to the first other role.
            if (reassignToRoleId == null || otherRoles.stream().noneMatch(r -> r.roleId().equals(reassignToRoleId))) {
                reassignToRoleId = otherRoles.get(0).roleId();
            }
            // Copied to a final local so the lambda below can use it.
            final UUID finalReassign = reassignToRoleId;
            String reassignName = otherRoles.stream()
                    .filter(r -> r.roleId().equals(finalReassign))
                    .findFirst().map(WnClientState.RoleEntry::name).orElse("?");
            // Clicking cycles the target through otherRoles; the label shows the holder count and
            // current target.
            WnButton reassignBtn = new WnButton(rightX, top + reassignY, rightW, REASSIGN_ROW_H,
                    "Reassign " + holders.size() + " member(s) to: " + reassignName + " >",
                    WnUI.Variant.NEUTRAL, () -> cycleReassign(otherRoles));
            reassignBtn.setActiveWithReason(canManageRoles, NO_MANAGE_ROLES_REASON);
            trackRenderable(reassignBtn, detailWidgets);
        }

        // Delete
        boolean onlyRole = localRoles.size() <= 1;
        // Holders with no other role means the delete has nowhere to move them.
        boolean blockedNoTarget = !holders.isEmpty() && otherRoles.isEmpty();
        // Label precedence: only role first, then the no-holder case, then the reassign count.
        String deleteLabel = onlyRole ? "Delete (only role)"
                : holders.isEmpty() ? "Delete Role"
                : "Delete (reassigns " + holders.size() + ")";
        WnButton deleteBtn = new WnButton(rightX, top + deleteY, rightW, DELETE_ROW_H,
                deleteLabel, WnUI.Variant.DANGER, () -> confirmDeleteRole(sel.roleId()));
        // Reason is null only when none of the blocking cases apply, matching the active flag
        // below.
        String deleteReason = !canManageRoles ? NO_MANAGE_ROLES_REASON
                : onlyRole ? "A nation must always have at least one role."
                : blockedNoTarget ? "No other role exists to reassign its members to."
                : null;
        deleteBtn.setActiveWithReason(canManageRoles && !onlyRole && !blockedNoTarget, deleteReason);
        trackRenderable(deleteBtn, detailWidgets);
    }

    private void cycleReassign(java.util.List<WnClientState.RoleEntry> otherRoles) {
        // Finds the current target's position; -1 if it is unset or not in the list.
        int idx = -1;
        for (int i = 0; i < otherRoles.size(); i++) {
            if (otherRoles.get(i).roleId().equals(reassignToRoleId)) {
                idx = i;
                break;
            }
        }
        // Steps to the next role and wraps: with 3 other roles, index 2 goes to (2 + 1) % 3 = 0,
        // and a missing target (-1) goes to 0. otherRoles is non-empty because the button only
        // exists then.
        reassignToRoleId = otherRoles.get((idx + 1) % otherRoles.size()).roleId();
        // Only the detail pane is rebuilt, which refreshes the button label with the new target
        // name.
        rebuildRoleDetail(); // refresh the reassign label
    }

    // ---- Role action helpers ----

    private void createRole() {
        if (!canManageRoles || createBox == null) return;
        // Trimmed with spaces turned into underscores, so " Scout Leader " becomes "Scout_Leader".
        String candidate = createBox.getValue().trim().replace(' ', '_');

        // validate returns null when the name is acceptable, otherwise the message to show.
        String err = NationRoleNames.validate(candidate);
        if (err != null) {
            createError = err;
            return;
        }
        // Names are compared ignoring case, so "scout" is rejected when "Scout" exists.
        if (localRoles.stream().anyMatch(r -> r.name().equalsIgnoreCase(candidate))) {
            createError = "A role named '" + candidate + "' already exists.";
            return;
        }
        createError = null;

        // The new role gets a locally made id, no permissions and the default color, and is
        // appended as the least senior role; the command sends only the name.
        localRoles.add(new WnClientState.RoleEntry(UUID.randomUUID(), candidate, Set.of(),
                NationCustomRole.DEFAULT_COLOR));
        // The new role becomes the selection.
        selectedRoleId = localRoles.get(localRoles.size() - 1).roleId();
        send("nation role create " + candidate);
        // Full rebuild so the role list shows the new entry.
        rebuildContent();
    }

    /**
     * Create a new role that copies the source's permission set and color. The clone name
     * starts from the source's own name and appends an increasing integer suffix (2, 3, ...)
     * until it's free. The new role becomes selected so the user can immediately rename it from
     * the existing rename row.
     */
    private void cloneRole(UUID roleId) {
        if (!canManageRoles) return;
        // Acts on the current selection, which is the role the Duplicate button was built for.
        Optional<WnClientState.RoleEntry> selOpt = selected();
        if (selOpt.isEmpty()) return;
        WnClientState.RoleEntry sel = selOpt.get();

        // Null only when suffixes 2 to 99 are all taken; the error is shown under the create box.
        String candidate = uniqueCloneName(sel.name());
        if (candidate == null) {
            createError = "Could not find a free name for the clone.";
            return;
        }

        // Optimistic local add, mirrors create with the source's traits copied in.
        localRoles.add(new WnClientState.RoleEntry(UUID.randomUUID(), candidate,
                sel.permissions(), sel.color()));
        // The clone is appended last and selected, like a created role.
        selectedRoleId = localRoles.get(localRoles.size() - 1).roleId();

        // Create, then grant each held permission one command at a time, and carry the color
        // over when it differs from the default.
        send("nation role create " + candidate);
        // Each command names the clone by its new name, so they must follow the create command;
        // permission names are sent in lower case.
        for (NationPermission perm : sel.permissions()) {
            send("nation role grant " + candidate + " " + perm.name().toLowerCase(Locale.ROOT));
        }
        // Default-colored roles need no color command, since create already uses the default.
        if (sel.color() != NationCustomRole.DEFAULT_COLOR) {
            send("nation role color " + candidate + " " + bareHex(sel.color()));
        }
        rebuildContent();
    }

    /** Hex string without the leading '#' for a packed color, for the {@code nation role color} command. */
    private static String bareHex(int color) {
        // Drops the first character of the hex string produced by NationColor.
        return new NationColor(color).toHex().substring(1);
    }

    /**
     * Append an increasing integer suffix to the source's own name until an unused name is found
     * ("Admin2", "Admin3", ...), client-side uniqueness case-insensitive against the current
     * {@code localRoles}. Returns {@code null} only if every candidate from 2 to 99 is taken.
     */
    private String uniqueCloneName(String baseName) {
        // The base is cut to 22 characters before the suffix, so "Admin" with "Admin2" taken gives
        // "Admin3".
        final String base = baseName.length() > 22 ? baseName.substring(0, 22) : baseName;
        final int from = 2;
        final int to = 100;
        // Tries suffixes 2 through 99 in order and returns the first free one, checked
        // case-insensitively against localRoles.
        for (int i = from; i < to; i++) {
            String candidate = base + i;
            if (localRoles.stream().noneMatch(r -> r.name().equalsIgnoreCase(candidate))) {
                return candidate;
            }
        }
        return null;
    }

    private void renameRole(UUID roleId) {
        if (!canManageRoles || nameBox == null) return;
        Optional<WnClientState.RoleEntry> selOpt = selected();
        if (selOpt.isEmpty()) return;
        // The old name is captured before replaceRole, since the rename command identifies the
        // role by the name the server still has.
        String oldName = selOpt.get().name();
        // Same normalisation as createRole: trimmed, spaces to underscores.
        String candidate = nameBox.getValue().trim().replace(' ', '_');
        String err = NationRoleNames.validate(candidate);
        // The role being renamed is excluded, so a case-only change such as "admin" to "Admin" is
        // allowed.
        if (err == null && localRoles.stream()
                .anyMatch(r -> !r.roleId().equals(roleId) && r.name().equalsIgnoreCase(candidate))) {
            err = "A role named '" + candidate + "' already exists.";
        }
        if (err != null) {
            nameError = err;
            // Shows the error under the rebuilt pane; the rebuild also resets the name box to the
            // stored name.
            rebuildRoleDetail();
            return;
        }
        nameError = null;
        // Keeps id, permissions and color and swaps in only the name.
        replaceRole(roleId, r -> new WnClientState.RoleEntry(r.roleId(), candidate, r.permissions(), r.color()));
        send("nation role rename " + oldName + " " + candidate);
        // Full rebuild because the role list shows the name too.
        rebuildContent();
    }

    private void togglePermission(UUID roleId, NationPermission perm, boolean granted) {
        if (!canManageRoles) return;
        Optional<WnClientState.RoleEntry> selOpt = selected();
        if (selOpt.isEmpty()) return;
        // The role name goes into the command; permission toggles never change it.
        String roleName = selOpt.get().name();

        replaceRole(roleId, r -> {
            // Copied into a HashSet first because the stored set can be immutable, e.g. the
            // Set.of() given to newly created roles.
            Set<NationPermission> next = new HashSet<>(r.permissions());
            if (granted) next.add(perm);
            else next.remove(perm);
            return new WnClientState.RoleEntry(r.roleId(), r.name(), next, r.color());
        });
        send("nation role " + (granted ? "grant " : "revoke ")
                + roleName + " " + perm.name().toLowerCase(Locale.ROOT));
        // Only the detail pane is rebuilt; the role list does not show permissions.
        rebuildRoleDetail();
    }

    /** Set the selected role's color: {@code nation role color <name> <rrggbb>}. Optimistic, then server. */
    private void setRoleColor(UUID roleId, int color) {
        Optional<WnClientState.RoleEntry> selOpt = selected();
        if (selOpt.isEmpty()) return;
        // The name is read before the replacement so the command matches the role's current name.
        String roleName = selOpt.get().name();
        replaceRole(roleId, r -> new WnClientState.RoleEntry(r.roleId(), r.name(), r.permissions(), color));
        // Sends the color as six hex digits without '#'.
        send("nation role color " + roleName + " " + bareHex(color));
        rebuildRoleDetail();
    }

    private void moveRole(UUID roleId, boolean up) {
        // Locates the role by id; an unknown id or a move past either end returns without change
        // or command.
        if (!canManageRoles) return;
        int idx = -1;
        for (int i = 0; i < localRoles.size(); i++) {
            if (localRoles.get(i).roleId().equals(roleId)) {
                idx = i;
                break;
            }
        }
        if (idx < 0) return;
        int swapWith = up ? idx - 1 : idx + 1;
        if (swapWith < 0 || swapWith >= localRoles.size()) return;

        // The name is captured before the swap; the command identifies the role by name.
        String roleName = localRoles.get(idx).name();
        Collections.swap(localRoles, idx, swapWith);
        send("nation role " + (up ? "moveup " : "movedown ") + roleName);
        // Full rebuild so both the list order and the Move button limits update.
        rebuildContent();
    }

    /** Open the danger confirm for deleting the selected role; reassigns holders if any. */
    private void confirmDeleteRole(UUID roleId) {
        if (!canManageRoles) return;
        Optional<WnClientState.RoleEntry> selOpt = selected();
        if (selOpt.isEmpty()) return;
        WnClientState.RoleEntry sel = selOpt.get();

        // Holders are read from the live client member list at click time.
        java.util.List<WnClientState.MemberEntry> holders = WnClientState.get().members().stream()
                .filter(m -> roleId.equals(m.roleId()))
                .toList();
        String message;
        if (holders.isEmpty()) {
            message = "Delete the role '" + sel.name() + "'? This cannot be undone.";
        } else {
            // The reassign message appears only when reassignToRoleId resolves to a role;
            // otherwise the plain delete message is used.
            message = localRoles.stream()
                    .filter(r -> r.roleId().equals(reassignToRoleId))
                    .findFirst()
                    .map(target -> holders.size() + " member(s) currently hold '" + sel.name()
                            + "'. They will be reassigned to '" + target.name()
                            + "'. This cannot be undone.")
                    .orElse("Delete the role '" + sel.name() + "'? This cannot be undone.");
        }
        // The delete happens only if the user confirms in the danger dialog.
        WnConfirmScreen.danger(this, "Delete Role", message, () -> deleteRole(roleId));
    }

    private void deleteRole(UUID roleId) {
        Optional<WnClientState.RoleEntry> selOpt = selected();
        if (selOpt.isEmpty()) return;
        WnClientState.RoleEntry sel = selOpt.get();

        // Holders are recomputed when confirmed, since membership may have changed while the
        // dialog was open.
        java.util.List<WnClientState.MemberEntry> holders = WnClientState.get().members().stream()
                .filter(m -> roleId.equals(m.roleId()))
                .toList();
        String cmd = "nation role delete " + sel.name();
        if (!holders.isEmpty()) {
            // With holders but no resolvable target, nothing is sent and nothing is removed
            // locally.
            if (reassignToRoleId == null) return;
            String reassignName = localRoles.stream()
                    .filter(r -> r.roleId().equals(reassignToRoleId))
                    .findFirst().map(WnClientState.RoleEntry::name).orElse(null);
            if (reassignName == null) return;
            // The target role's name is appended to the delete command as its last argument.
            cmd += " " + reassignName;
        }
        send(cmd);

        // The index is taken before removal so the next role slides into the selection: deleting
        // index 2 of 3 leaves size 2 and selects index min(2, 1) = 1.
        int idx = localRoles.indexOf(sel);
        localRoles.remove(sel);
        if (!localRoles.isEmpty()) {
            selectedRoleId = localRoles.get(Math.max(0, Math.min(idx, localRoles.size() - 1))).roleId();
        } else {
            selectedRoleId = null;
        }
        rebuildContent();
    }

    /**
     * Replaces the entry with the given id by fn's result in place, keeping list order; an unknown
     * id changes nothing.
     */
    private void replaceRole(UUID roleId, UnaryOperator<WnClientState.RoleEntry> fn) {
        for (int i = 0; i < localRoles.size(); i++) {
            if (localRoles.get(i).roleId().equals(roleId)) {
                localRoles.set(i, fn.apply(localRoles.get(i)));
                return;
            }
        }
    }

    // ---- ASSIGN TAB ----

    private void buildAssignTab() {
        int listY = CONTENT_Y;
        // listH = 280 - 24 - 6 - 45 = 205 and listW = 460 - 12 = 448.
        int listH = H - BOTTOM_BAR_H - PAD - listY;
        int listW = W - PAD - PAD;

        // Only roles from the player's own rank index onward are offered.
        int startIdx = Math.max(ownRank, 0);
        // With ownRank 2 and 5 roles the offered roles are indices 2 to 4; a negative rank counts
        // as 0 and a rank past the end offers none. subList is a view of localRoles, not a copy.
        java.util.List<WnClientState.RoleEntry> eligible =
                startIdx < localRoles.size() ? localRoles.subList(startIdx, localRoles.size()) : List.of();

        // Assignment sends the command straight away with no local change; the full localRoles is
        // passed alongside the eligible slice.
        memberList = track(new MemberRoleListWidget(listW, listH, left + PAD, top + listY,
                WnClientState.get().members(), eligible, localRoles,
                ownRank, canAssign, (playerName, roleName) ->
                send("nation role assign " + playerName + " " + roleName)), dynamicWidgets);
    }

    // ---- Rendering ----

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // Dims the whole screen behind the panel.
        gfx.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);
        WnUI.panel(gfx, left, top, W, H);
        WnUI.panelHeader(gfx, font, left, top, W, this.title.getString());

        // Underline active tab
        WnButton activeTabBtn = tab == Tab.ROLES ? rolesTabBtn : assignTabBtn;
        // Draws a 2-pixel bar just under the active tab button.
        if (activeTabBtn != null) {
            gfx.fill(activeTabBtn.getX(), activeTabBtn.getY() + activeTabBtn.getHeight(),
                    activeTabBtn.getX() + activeTabBtn.getWidth(),
                    activeTabBtn.getY() + activeTabBtn.getHeight() + 2, 0xFF3B72C9);
        }

        // Read-only hint
        if (!canManageRoles) {
            // Right-aligned on the tab row by measuring the text width.
            String hint = "Read-only, you lack Manage Roles.";
            gfx.drawString(font, hint, left + W - PAD - font.width(hint), top + TAB_ROW_Y + 2,
                    0xFF6C7787, false);
        }

        // Tab text and input-only widgets are drawn here, before super.render draws the renderable
        // widgets on top.
        if (tab == Tab.ROLES) renderRolesTab(gfx, mouseX, mouseY, delta);
        else renderAssignTab(gfx, mouseX, mouseY, delta);

        // Render widgets via super, the detail pane + lists + buttons + create row + edit boxes.
        super.render(gfx, mouseX, mouseY, delta);
    }

    /**
     * Draws the ROLES tab's labels and its widgets registered with track, which super.render does
     * not draw.
     */
    private void renderRolesTab(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // Leader info
        int leaderY = top + CONTENT_Y;
        // The leader row is static text; the leader is not among localRoles.
        WnUI.badge(gfx, font, left + PAD, leaderY, "LEADER", WnUI.Tone.WARNING);
        gfx.drawString(font, "All permissions", left + PAD + 60, leaderY + 2, 0xFF6C7787, false);
        gfx.fill(left + PAD, leaderY + LEADER_ROW_H - 2,
                left + PAD + LEFT_COL_W, leaderY + LEADER_ROW_H - 1, 0xFF2E3744);

        if (roleList != null) roleList.render(gfx, mouseX, mouseY, delta);
        if (localRoles.isEmpty()) {
            gfx.drawString(font, "No custom roles.", left + PAD, leaderY + LEADER_ROW_H + GAP + 4, 0xFF6C7787, false);
        }

        // Create row: edit box drawn over its well, with a hint (or error) below.
        if (createBox != null) {
            // Each edit box's well is drawn before the box itself.
            createBox.renderWell(gfx);
            createBox.render(gfx, mouseX, mouseY, delta);
            String hint = createError != null ? createError : "New role name, no spaces";
            int hintColor = createError != null ? 0xFFEF8A7D : 0xFF6C7787;
            // The hint sits at createRowY + 16, inside the space reserved by CREATE_HINT_H.
            gfx.drawString(font, hint, left + PAD, top + createRowY + CREATE_ROW_H, hintColor, false);
        }

        // Detail pane
        Optional<WnClientState.RoleEntry> selOpt = selected();
        int rightX = left + RIGHT_COL_X_OFF;
        // Stops after the prompt when there is no selection, matching the empty pane built by
        // rebuildRoleDetail.
        if (selOpt.isEmpty()) {
            gfx.drawString(font, "Select a role on the left, or Create one.", rightX, top + CONTENT_Y, 0xFF6C7787, false);
            return;
        }

        // Name edit-box label (above row 1) + its well.
        if (nameBox != null) {
            // The name error replaces the "Name" label and is drawn in the error color.
            String nameLabel = nameError != null ? nameError : "Name";
            int nameLabelColor = nameError != null ? 0xFFEF8A7D : 0xFF6C7787;
            gfx.drawString(font, nameLabel, rightX, top + CONTENT_Y - 9, nameLabelColor, false);
            nameBox.renderWell(gfx);
            nameBox.render(gfx, mouseX, mouseY, delta);
        }

        // Divider + section header above the permission grid.
        int permHeaderY = top + CONTENT_Y + NAME_ROW_H + GAP + MOVE_ROW_H + DIVIDER_GAP;
        // permHeaderY works out to CONTENT_Y + 38 = 83; the divider line lies 4 pixels above it
        // and the grid begins SECTION_HEADER_H below it, at 94.
        gfx.fill(rightX, permHeaderY - DIVIDER_GAP + 1,
                rightX + (W - RIGHT_COL_X_OFF - PAD), permHeaderY - DIVIDER_GAP + 2,
                0xFF2E3744);
        gfx.drawString(font, "PERMISSIONS", rightX, permHeaderY, 0xFF6C7787, false);
        if (permList != null) permList.render(gfx, mouseX, mouseY, delta);
    }

    private void renderAssignTab(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        // The assign list is built and drawn either way; the hint explains why it is read-only.
        if (!canAssign) {
            String hint = "You lack Promote Members, read-only.";
            gfx.drawString(font, hint, left + PAD, top + CONTENT_Y - 9, 0xFF6C7787, false);
        }
        if (memberList != null) memberList.render(gfx, mouseX, mouseY, delta);
    }

    // ---- Scroll dispatch ----

    public boolean mouseScrolled(double x, double y, double amount) {
        // Forwards a single scroll amount to doScroll.
        return doScroll(x, y, amount);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double sx, double sy) {
        // Only the vertical amount is used; horizontal scrolling is ignored.
        return doScroll(x, y, sy);
    }

    private boolean doScroll(double x, double y, double amount) {
        // The first list under the pointer takes the scroll; lists not on the current tab are null
        // and skipped, and false is returned when none match.
        if (roleList != null && roleList.isMouseOver(x, y)) return roleList.mouseScrolled(x, y, amount);
        if (permList != null && permList.isMouseOver(x, y)) return permList.mouseScrolled(x, y, amount);
        if (memberList != null && memberList.isMouseOver(x, y)) return memberList.mouseScrolled(x, y, amount);
        return false;
    }

    // ---- Helpers ----

    private void send(String command) {
        // Does nothing when there is no client or player, e.g. when not connected.
        if (minecraft != null && minecraft.player != null) {
            minecraft.player.connection.sendCommand(command);
        }
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
