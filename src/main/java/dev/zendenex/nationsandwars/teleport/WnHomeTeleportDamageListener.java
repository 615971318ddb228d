package dev.zendenex.nationsandwars.teleport;

import dev.zendenex.nationsandwars.WnWorldState;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Cancels an in-flight home teleport channel when the channeling player takes damage.
 *
 * <p>Hooks {@link LivingDamageEvent.Post} (post-reduction) so armour / absorption
 * buffers have already been applied; we cancel only when the actual damage was
 * non-zero — a fully-blocked hit shouldn't cancel the channel.
 *
 * <p>State is fetched via a {@link Supplier} so this listener can be registered ahead
 * of world-state load.
 */
public final class WnHomeTeleportDamageListener {

    private final Supplier<WnWorldState> state;
    private final HomeTeleportService service;

    public WnHomeTeleportDamageListener(Supplier<WnWorldState> state, HomeTeleportService service) {
        this.state = state;
        this.service = service;
    }

    @SubscribeEvent
    public void onLivingDamagePost(LivingDamageEvent.Post event) {
        // A hit fully absorbed by armour or absorption leaves new damage at 0 and keeps the
        // channel.
        if (event.getNewDamage() <= 0f) return;
        // Only server players can hold a channel; other entities are ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        WnWorldState ws = state.get();
        // Damage taken before the world state is available is ignored.
        if (ws == null) return;
        service.cancelForDamage(ws, player);
    }
}
