/*
 * Cancels three kinds of NeoForge events: damage from one player to another when the two are
 * friendly and friendly fire is off, and block destruction and farmland trampling by non-players
 * inside claimed chunks when environment protection is enabled. The world state is read per event,
 * and without it every event passes through unchanged.
 */
package dev.zendenex.nationsandwars.protection;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimProtectionPolicy;
import dev.zendenex.nationsandwars.diplomacy.FriendlyCheck;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Marshals NeoForge events and routes through pure policies: cancels damage between
 * friendly players, and mob block destruction and non-player farmland trampling in
 * claimed chunks.
 */
public final class WnProtectionHandler {

    private final Supplier<WnWorldState> state;

    public WnProtectionHandler(Supplier<WnWorldState> state) {
        this.state = state;
    }

    @SubscribeEvent
    public void onLivingIncomingDamage(LivingIncomingDamageEvent event) {
        if (!(event.getEntity() instanceof Player target)) return;
        if (!(event.getSource().getEntity() instanceof Player attacker)) return;
        if (attacker.getUUID().equals(target.getUUID())) return;
        WnWorldState ws = state.get();
        if (ws == null) return;
        // With friendly fire allowed, allies and nation mates can hurt each other normally.
        if (ws.config().allowFriendlyFire()) return;
        if (FriendlyCheck.areFriendly(attacker.getUUID(), target.getUUID(), ws.nations(), ws.diplomacy())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onMobDestroyBlock(LivingDestroyBlockEvent event) {
        if (event.getEntity() instanceof Player) return;
        WnWorldState ws = state.get();
        if (ws == null || !ws.config().claimEnvironmentProtection()) return;
        // Only server-side levels are checked, since claims are keyed by server dimension id.
        if (event.getEntity().level() instanceof ServerLevel level) {
            if (ClaimProtectionPolicy.isClaimed(chunkKey(level, event.getPos()), ws.claims())) event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onFarmlandTrample(BlockEvent.FarmlandTrampleEvent event) {
        if (event.getEntity() instanceof Player) return;
        WnWorldState ws = state.get();
        if (ws == null || !ws.config().claimEnvironmentProtection()) return;
        if (event.getLevel() instanceof ServerLevel level) {
            if (ClaimProtectionPolicy.isClaimed(chunkKey(level, event.getPos()), ws.claims())) event.setCanceled(true);
        }
    }

    /**
     * Block to chunk coordinates use an arithmetic shift by 4, which floors: x=17 gives chunk 1,
     * and x=-1 gives chunk -1 rather than 0.
     */
    private static ClaimKey chunkKey(ServerLevel level, BlockPos pos) {
        String dim = level.dimension().location().toString();
        return ClaimKey.of(dim, pos.getX() >> 4, pos.getZ() >> 4);
    }
}
