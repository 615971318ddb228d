// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;

public interface ClaimedChunkManager {
    ClaimedChunk getChunk(ChunkDimPos pos);

    ChunkTeamData getOrCreateData(Team team);

    Collection<? extends ClaimedChunk> getAllClaimedChunks();
}
