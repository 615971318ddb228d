package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.icon.FaceIcon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationCustomRole;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Nation-aware member tiles in the roster, while the player is in a nation:
 * <ul>
 *   <li>each tile gets a thin stripe in the member's role color;</li>
 *   <li>clicking a tile opens a menu built from nation ranks and permissions
 *       instead of the stock one: Promote / Demote, Transfer Leadership
 *       (leader only) and Kick.</li>
 * </ul>
 */
@Mixin(MemberButton.class)
public abstract class WnMemberButtonMixin {

    @Shadow @Final private KnownClientPlayer player;

    /** Paints a 2px stripe along the tile's left edge in the member's role color. */
    @Inject(method = "drawIcon", at = @At("TAIL"))
    private void wn$roleStripe(GuiGraphics graphics, Theme theme, int x, int y, int w, int h, CallbackInfo ci) {
        WnClientState state = WnClientState.get();
        if (!state.inNation()) {
            return;
        }
        // The member is matched by player id, and the first match is used.
        Optional<WnClientState.MemberEntry> entry = state.members().stream()
                .filter(m -> m.playerId().equals(player.id()))
                .findFirst();
        if (entry.isEmpty()) {
            return; // not in the nation roster: no stripe
        }
        Widget self = (Widget) (Object) this;
        int color = wn$roleColor(state, entry.get());
        // Drawn at the widget's own position and full height, not at the x and y passed to
        // drawIcon.
        graphics.fill(self.getX(), self.getY(), self.getX() + 2, self.getY() + self.height, color);
    }

    /** The stripe's color: leader gold, else the member's role color, else a gray fallback. */
    @Unique
    private static int wn$roleColor(WnClientState state, WnClientState.MemberEntry entry) {
        // Leadership takes precedence over any role color.
        if (entry.leader()) {
            return 0xFFCFA33A;
        }
        // The role is looked up in our own nation's role list.
        return state.ownNationId()
                .flatMap(state::nationById)
                .flatMap(n -> n.roleById(entry.roleId()))
                .map(WnClientState.RoleEntry::color)
                .orElse(NationCustomRole.DEFAULT_COLOR); // role not found in our nation
    }

    /**
     * Replaces the stock member menu while in a nation with one built from the
     * client-side roster's ranks and the player's nation permissions.
     */
    @Inject(method = "onClicked", at = @At("HEAD"), cancellable = true)
    private void wn$nationAwareRoster(MouseButton button, CallbackInfo ci) {
        WnClientState state = WnClientState.get();
        if (!state.inNation()) {
            return; // not in a nation: the stock menu applies
        }
        // Cancelled before the roster lookup, so a member missing from the roster gets neither the
        // stock menu nor ours.
        ci.cancel(); // in a nation the stock menu never opens

        Optional<WnClientState.MemberEntry> targetOpt = state.members().stream()
                .filter(m -> m.playerId().equals(player.id()))
                .findFirst();
        if (targetOpt.isEmpty()) {
            return; // not in the nation roster: nothing to offer
        }
        WnClientState.MemberEntry target = targetOpt.get();

        boolean isLeader = state.ownIsLeader();
        int ownRank = state.ownRank();
        // The leader counts as rank -1, so no member with rank 0 or higher outranks them.
        int targetRank = target.leader() ? Nation.LEADER_RANK : target.rank();
        // A lower rank number is a higher rank; the target must be strictly below us.
        boolean outranksTarget = ownRank < targetRank;
        String name = player.name();
        // Number of roles in our nation; a demotion cannot go past the last one.
        int roleCount = state.ownNationId().flatMap(state::nationById).map(n -> n.roles().size()).orElse(0);

        List<ContextMenuItem> items = new ArrayList<>();
        // Title: the player's head + name.
        items.add(new ContextMenuItem(Component.literal(name), FaceIcon.getFace(player.profile()), null)
                .setCloseMenu(false));
        items.add(ContextMenuItem.SEPARATOR);
        if (!target.leader() && state.can(NationPermission.PROMOTE_MEMBERS) && outranksTarget) {
            // Rank 0 is the top role. With own rank 1, a target at rank 3 moves to 2 and a target
            // at rank 2 moves to 1, but never to 0.
            int newRank = target.rank() - 1;
            // A promotion never lifts the target above our own rank.
            if (newRank >= 0 && newRank >= ownRank) {
                // The player name is inserted into the command as it stands.
                items.add(new ContextMenuItem(Component.literal("Promote"), Icons.ACCEPT,
                        b -> wn$send("nation promote " + name)));
            }
            // With 4 roles the ranks run 0..3, so a target at rank 3 can't be demoted. If our
            // nation is unknown, roleCount is 0 and Demote never shows.
            if (target.rank() + 1 < roleCount) {
                items.add(new ContextMenuItem(Component.literal("Demote"), Icons.ACCEPT_GRAY,
                        b -> wn$send("nation demote " + name)));
            }
        }
        // Transfer needs only leadership, with no rank or permission check.
        if (isLeader && !target.leader()) {
            // The confirmation names the nation's last role as the one the leader takes.
            String stepDownRole = state.ownNationId()
                    .flatMap(state::nationById)
                    .filter(n -> !n.roles().isEmpty())
                    .map(n -> n.roles().get(n.roles().size() - 1).name())
                    .orElse("a regular member");
            items.add(new ContextMenuItem(Component.literal("Transfer Leadership"), Icons.DIAMOND,
                    b -> wn$send("nation transfer " + name))
                    .setYesNoText(Component.literal("Transfer leadership to " + name
                            + "? You will become " + stepDownRole + ".")));
        }
        // Kick needs the permission, a non-leader target and a strictly higher own rank.
        boolean canKick = state.can(NationPermission.KICK_MEMBERS) && !target.leader() && outranksTarget;
        if (canKick) {
            items.add(new ContextMenuItem(Component.literal("Kick"), Icons.CANCEL,
                    b -> wn$send("nation kick " + name))
                    .setYesNoText(Component.literal("Kick " + name + " from the nation?")));
        }
        if (items.size() > 2) { // title + separator + at least one action
            ((Widget) (Object) this).getGui().openContextMenu(items);
        }
    }

    /**
     * The command is dropped silently when there is no local player.
     */
    @Unique
    private static void wn$send(String command) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.connection.sendCommand(command);
        }
    }
}
