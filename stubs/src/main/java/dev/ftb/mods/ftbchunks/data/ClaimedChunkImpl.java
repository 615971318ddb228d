// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

public class ClaimedChunkImpl implements ClaimedChunk {
    private final ChunkTeamDataImpl teamData;
    private final ChunkDimPos pos;
    private final long timeClaimed;

    public ClaimedChunkImpl(ChunkTeamDataImpl teamData, ChunkDimPos pos, long timeClaimed) {
        this.teamData = teamData;
        this.pos = pos;
        this.timeClaimed = timeClaimed;
    }

    @Override
    public ChunkTeamDataImpl getTeamData() {
        return teamData;
    }

    @Override
    public ChunkDimPos getPos() {
        return pos;
    }

    public long getTimeClaimed() {
        return timeClaimed;
    }

    /** Claims are shielded from explosions unless the owning team allows them. */
    public boolean allowExplosions() {
        return teamData.allowExplosions();
    }
}
