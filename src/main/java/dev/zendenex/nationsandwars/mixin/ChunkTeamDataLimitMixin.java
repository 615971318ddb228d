package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.nationsandwars.integration.ftb.WarCaptureGate;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;
import dev.zendenex.nationsandwars.integration.ftb.WnTeamMeta;

import java.util.OptionalInt;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Two jobs on the claim-cap seam. (1) <b>Cap override</b>: {@code getMaxClaimChunks()} returns
 * the WN cap for the team when one is defined, and is unlimited while a war capture is active.
 * (2) <b>Guidance</b>: when a solo player's claim is refused for lack of power, send a
 * {@code [WN]} chat line pointing at {@code /nation create} or the team menu.
 */
@Mixin(ChunkTeamDataImpl.class)
public abstract class ChunkTeamDataLimitMixin {

    @Shadow
    public abstract Team getTeam();

    /**
     * At HEAD, a set return value skips FTB's own cap calculation. With no war capture and no WN
     * cap for the team, nothing is set and FTB computes the cap as usual.
     */
    @Inject(method = "getMaxClaimChunks", at = @At("HEAD"), cancellable = true)
    private void wn$overrideClaimCap(CallbackInfoReturnable<Integer> cir) {
        // War capture is checked first, so while it is active even a defined WN cap is ignored.
        if (WarCaptureGate.isActive()) {
            cir.setReturnValue(Integer.MAX_VALUE);
            return;
        }
        OptionalInt wnCap = WnFtbHooks.claimCapFor(getTeam());
        if (wnCap.isPresent()) {
            cir.setReturnValue(wnCap.getAsInt());
        }
    }

    /**
     * At RETURN the result is final. Check-only calls never send the message, so a dry run stays
     * silent.
     */
    @Inject(method = "claim", at = @At("RETURN"))
    private void wn$soloClaimCapMessage(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly,
                                        CallbackInfoReturnable<ClaimResult> cir) {
        // NOT_ENOUGH_POWER is the cap/power denial.
        if (checkOnly || cir.getReturnValue() != ClaimResult.StandardProblem.NOT_ENOUGH_POWER) {
            return;
        }
        Team team = getTeam();
        // Only a solo player's own team gets this guidance; nations and other non-player teams do
        // not.
        if (WnTeamMeta.isNation(team) || !team.isPlayerTeam()) {
            return;
        }
        // A source without a player, such as the console, has no one to tell.
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            return;
        }
        // With no WN cap defined, the message reports a limit of 1.
        int cap = WnFtbHooks.claimCapFor(team).orElse(1);
        player.sendSystemMessage(Component.literal(
                "[WN] You've reached the " + cap + "-claim limit for players without a nation."
                        + " Create one with /nation create <name>,"
                        + " or open your team menu to browse and join one."));
    }
}
