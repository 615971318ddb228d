/*
 * Listens for block placement and breaking and acts only on a server-side player using the war
 * objective block. When a world is loaded and that player belongs to a nation, it hands the nation
 * and the block's chunk to the objective service, then publishes on the world bus every event the
 * service returns. Placement also gives the service the claim store; breaking does not.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.registry.WnBlocks;
import dev.zendenex.nationsandwars.war.ObjectiveBlockService;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Forwards placement and breaking of the war objective block by players to
 * {@link ObjectiveBlockService}, publishing the resulting events on the world's bus.
 */
public final class WnObjectiveBlockHandler {

    private final Supplier<WnWorldState> world;
    /**
     * One service instance serves both handlers.
     */
    private final ObjectiveBlockService service = new ObjectiveBlockService();

    public WnObjectiveBlockHandler(Supplier<WnWorldState> world) {
        this.world = world;
    }

    @SubscribeEvent
    public void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Anything other than a ServerPlayer is ignored, including non-player entities.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (event.getPlacedBlock().getBlock() != WnBlocks.WAR_OBJECTIVE.get()) return;
        WnWorldState ws = world.get();
        if (ws == null) return;
        // A player with no nation produces no events; the block event itself is left alone.
        ws.nations().nationIdForPlayer(player.getUUID()).ifPresent(nation ->
                ws.bus().publishAll(service.onPlaced(ws.wars(), ws.claims(), nation,
                        chunkAt(player, event.getPos()))));
    }

    @SubscribeEvent
    public void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (event.getState().getBlock() != WnBlocks.WAR_OBJECTIVE.get()) return;
        WnWorldState ws = world.get();
        if (ws == null) return;
        ws.nations().nationIdForPlayer(player.getUUID()).ifPresent(nation ->
                ws.bus().publishAll(service.onBroken(ws.wars(), nation,
                        chunkAt(player, event.getPos()))));
    }

    private static ClaimKey chunkAt(ServerPlayer player, BlockPos pos) {
        String dim = player.serverLevel().dimension().location().toString();
        // Shifting right by 4 divides by 16, rounding toward negative infinity: x = 17 gives chunk
        // 1 and x = -1 gives chunk -1, matching the chunk grid.
        return ClaimKey.of(dim, pos.getX() >> 4, pos.getZ() >> 4);
    }
}
