package dev.zendenex.nationsandwars.teleport;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.nation.NationHome;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Server tick for {@link HomeTeleportChannel}. Call {@link #tick(MinecraftServer, WnWorldState)}
 * once per server tick.
 *
 * Semantics:
 * <ul>
 *   <li>Player not online → cancel channel.</li>
 *   <li>Player moved out of the dimension or beyond {@link HomeTeleportChannel#MOVE_CANCEL_DISTANCE_SQ} → cancel.</li>
 *   <li>Channel due → drain channel and teleport the player to the home.</li>
 *   <li>Otherwise: countdown action-bar message every 20 ticks.</li>
 * </ul>
 *
 * Damage handling is separate ({@link #cancelForDamage}) so a damage event
 * subscriber can call it without coupling to this tick service.
 */
public final class HomeTeleportService {

    /**
     * 20 ticks is one second at the normal tick rate.
     */
    private static final int COUNTDOWN_REFRESH_INTERVAL_TICKS = 20;

    /** Convert a NationHome's dimension string (e.g. {@code "minecraft:overworld"}) to a level. */
    public static Optional<ServerLevel> resolveLevel(MinecraftServer server, NationHome home) {
        // tryParse returns null for a malformed id instead of throwing.
        ResourceLocation dimLoc = ResourceLocation.tryParse(home.dimension());
        if (dimLoc == null) return Optional.empty();
        ResourceKey<Level> dimKey = ResourceKey.create(Registries.DIMENSION, dimLoc);
        // Empty when no level is loaded under that dimension key.
        return Optional.ofNullable(server.getLevel(dimKey));
    }

    /** One tick of channel processing. Cheap enough to run every server tick. */
    public void tick(MinecraftServer server, WnWorldState ws) {
        HomeTeleportChannel channels = ws.homeTeleportChannel();
        // Working from a snapshot lets the loop cancel or complete entries while iterating.
        Set<UUID> ids = channels.playerIds();
        if (ids.isEmpty()) return;

        int durationTicks = ws.config().homeTeleportChannelTicks();
        long nowTick = server.getTickCount();

        for (UUID playerId : ids) {
            // The entry may have been removed since the snapshot, for example by a damage cancel.
            var pendingOpt = channels.get(playerId);
            if (pendingOpt.isEmpty()) continue;
            HomeTeleportChannel.Pending p = pendingOpt.get();

            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            // Logging off ends the channel; it does not resume after reconnecting.
            if (player == null) {
                channels.cancel(playerId);
                continue;
            }

            String curDim = player.level().dimension().location().toString();
            // Movement is checked before the due check, so moving on the last tick cancels instead
            // of teleporting.
            if (channels.movedTooFar(p, curDim, player.getX(), player.getY(), player.getZ())) {
                channels.cancel(playerId);
                player.displayClientMessage(Component.literal("Home teleport cancelled: you moved."), true);
                continue;
            }

            if (channels.isDue(p, nowTick, durationTicks)) {
                // Removed before the target is resolved, so a missing dimension ends the channel
                // instead of retrying every tick.
                channels.complete(playerId);
                Optional<ServerLevel> target = resolveLevel(server, p.target());
                if (target.isEmpty()) {
                    player.displayClientMessage(
                            Component.literal("Home teleport failed: home dimension no longer exists."),
                            true);
                    continue;
                }
                NationHome h = p.target();
                // The +0.5 centres X and Z on the block; Y is used as is, and the player keeps
                // their current facing.
                player.teleportTo(target.get(), h.blockX() + 0.5, h.blockY(), h.blockZ() + 0.5,
                        player.getYRot(), player.getXRot());
                player.displayClientMessage(Component.literal("Teleported to nation home."), true);
                continue;
            }

            // Periodic countdown action-bar.
            long remaining = channels.ticksRemaining(p, nowTick, durationTicks);
            // A message goes out only when the remaining ticks are a multiple of 20. Example:
            // duration 50 shows it at 40 and 20 remaining.
            if (remaining % COUNTDOWN_REFRESH_INTERVAL_TICKS == 0) {
                // Rounds up to whole seconds; remaining 60 shows 3s.
                long seconds = (remaining + 19) / 20;
                player.displayClientMessage(
                        Component.literal("Teleporting home in " + seconds + "s, don't move or take damage..."),
                        true);
            }
        }
    }

    /** Cancel an in-flight channel for {@code player} — called by the damage event subscriber. */
    public void cancelForDamage(WnWorldState ws, ServerPlayer player) {
        HomeTeleportChannel channels = ws.homeTeleportChannel();
        // A player with no channel gets no message.
        if (channels.get(player.getUUID()).isEmpty()) return;
        channels.cancel(player.getUUID());
        player.displayClientMessage(Component.literal("Home teleport cancelled: you took damage."), true);
    }
}
