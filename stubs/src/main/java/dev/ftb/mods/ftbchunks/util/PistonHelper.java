// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.util;

import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

public class PistonHelper {
    /**
     * True when the move touches a claimed chunk of another team than the one owning the piston's
     * chunk: a block pushed out of it, pushed into it, or destroyed in it.
     */
    public static boolean shouldPreventPistonMovement(Level level, BlockPos pistonPos, PistonStructureResolver resolver) {
        ClaimedChunkManagerImpl manager = ClaimedChunkManagerImpl.getInstance();
        ClaimedChunkImpl pistonChunk = manager.getChunk(new ChunkDimPos(level, pistonPos));
        ChunkTeamDataImpl pistonTeam = pistonChunk == null ? null : pistonChunk.getTeamData();
        List<BlockPos> affected = new ArrayList<>(resolver.getToDestroy());
        for (BlockPos pos : resolver.getToPush()) {
            affected.add(pos);
            affected.add(pos.relative(resolver.getPushDirection()));
        }
        for (BlockPos pos : affected) {
            ClaimedChunkImpl chunk = manager.getChunk(new ChunkDimPos(level, pos));
            if (chunk != null && chunk.getTeamData() != pistonTeam) {
                return true;
            }
        }
        return false;
    }
}
