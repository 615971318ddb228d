// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public interface ClaimedChunk {
    ChunkTeamData getTeamData();

    ChunkDimPos getPos();
}
