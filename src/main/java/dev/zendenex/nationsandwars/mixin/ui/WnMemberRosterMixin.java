package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.NordButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Roster tooltips: while in a nation, each member tile's tooltip also shows the
 * member's role and, when known, the join date and days since joining.
 */
@Mixin(NordButton.class)
public abstract class WnMemberRosterMixin {

    /**
     * Locale.US fixes the month abbreviations, and the system zone shows the date in the client's
     * local time.
     */
    private static final DateTimeFormatter JOIN_FMT =
            DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneId.systemDefault());

    // Appended after the stock tooltip lines.
    @Inject(method = "addMouseOverText", at = @At("TAIL"))
    private void wn$memberTenureTooltip(TooltipList list, CallbackInfo ci) {
        // The mixin targets every NordButton, and only member tiles pass this check.
        if (!((Object) this instanceof MemberButton)) {
            return;
        }
        WnClientState state = WnClientState.get();
        if (!state.inNation()) {
            return; // not in a nation: the stock tooltip stands alone
        }
        // Read through the accessor because the player field belongs to MemberButton.
        KnownClientPlayer player = ((MemberButtonAccessor) this).wn$player();
        Optional<WnClientState.MemberEntry> entry = state.members().stream()
                .filter(m1 -> m1.playerId().equals(player.id()))
                .findFirst();
        if (entry.isEmpty()) {
            return; // not in the nation roster: stock tooltip as-is
        }
        WnClientState.MemberEntry m = entry.get();
        list.add(Component.literal(m.leader() ? "Leader" : m.roleName()));
        // A joinedAt of 0 or less means unknown, so no date line is added.
        if (m.joinedAt() > 0L) {
            // 86,400,000 ms per day, truncated, so 47 hours is 1 day. The result is clamped at 0
            // when the join time is ahead of the client clock.
            long days = Math.max(0L, (System.currentTimeMillis() - m.joinedAt()) / 86_400_000L);
            list.add(Component.literal("Member since "
                    + JOIN_FMT.format(Instant.ofEpochMilli(m.joinedAt()))
                    + " (" + days + (days == 1 ? " day)" : " days)")));
        }
    }
}
