// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks;

import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * The host's start entry: call {@link #init} after {@code FTBTeams.init} (claims name their
 * teams). It loads the claims from the world folder (saved with the overworld's data at every
 * save and stop) and guards claimed blocks against breaking and placing by outsiders.
 */
public class FTBChunks {
    public static FTBChunks instance;

    public static void init(MinecraftServer server) {
        ClaimedChunkManagerImpl.load(server);
        if (instance == null) {
            instance = new FTBChunks();
            NeoForge.EVENT_BUS.addListener(BlockEvent.BreakEvent.class, instance::onBlockBreak);
            NeoForge.EVENT_BUS.addListener(BlockEvent.EntityPlaceEvent.class, instance::onBlockPlace);
            TeamEvent.DELETED.register(event -> ClaimedChunkManagerImpl.getInstance().teamDeleted(event.getTeam()));
        }
    }

    private void onBlockBreak(BlockEvent.BreakEvent event) {
        if (refuse(event.getPlayer(), event)) {
            event.setCanceled(true);
        }
    }

    private void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (refuse(event.getEntity(), event)) {
            event.setCanceled(true);
        }
    }

    private boolean refuse(Entity actor, BlockEvent event) {
        if (!ClaimedChunkManagerImpl.getInstance().shouldPreventInteraction(actor, InteractionHand.MAIN_HAND, event.getPos(), Protection.EDIT_BLOCK, null)) {
            return false;
        }
        if (actor instanceof ServerPlayer player) {
            ClaimedChunkImpl chunk = ClaimedChunkManagerImpl.getInstance().getChunk(new ChunkDimPos(player.level(), event.getPos()));
            player.displayClientMessage(Component.literal("This chunk is claimed by " + chunk.getTeamData().getTeam().getName().getString()), true);
        }
        return true;
    }

    /** Spares the blocks in claimed chunks that do not allow explosions. */
    public void explosionDetonate(Level level, Explosion explosion, List<Entity> affectedEntities) {
        ClaimedChunkManagerImpl manager = ClaimedChunkManagerImpl.getInstance();
        explosion.getToBlow().removeIf(pos -> {
            ClaimedChunkImpl chunk = manager.getChunk(new ChunkDimPos(level, pos));
            return chunk != null && !chunk.allowExplosions();
        });
    }
}
