// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;

public class ChunkTeamDataImpl implements ChunkTeamData {
    /** The claim limit of a team when nothing overrides it. */
    public static final int DEFAULT_MAX_CLAIMS = 500;

    private final ClaimedChunkManagerImpl manager;
    private final Team team;
    private final Map<ChunkDimPos, ClaimedChunkImpl> claims = new LinkedHashMap<>();
    boolean allowExplosions;

    public ChunkTeamDataImpl(ClaimedChunkManagerImpl manager, Team team) {
        this.manager = manager;
        this.team = team;
    }

    @Override
    public Team getTeam() {
        return team;
    }

    /**
     * Fixed at 500 in this stub, whereas FTB Chunks takes the limit from its server config.
     */
    public int getMaxClaimChunks() {
        return DEFAULT_MAX_CLAIMS;
    }

    public boolean allowExplosions() {
        return allowExplosions;
    }

    @Override
    public ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        if (manager.getChunk(pos) != null) {
            return ClaimResult.StandardProblem.ALREADY_CLAIMED;
        }
        if (claims.size() >= getMaxClaimChunks()) {
            return ClaimResult.StandardProblem.NOT_ENOUGH_POWER;
        }
        if (!checkOnly) {
            add(new ClaimedChunkImpl(this, pos, System.currentTimeMillis()));
            manager.setDirty();
        }
        return ClaimResult.SUCCESS;
    }

    @Override
    public ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly) {
        ClaimedChunkImpl chunk = claims.get(pos);
        if (chunk == null) {
            return ClaimResult.StandardProblem.NOT_OWNER;
        }
        if (!checkOnly) {
            claims.remove(pos);
            manager.removeChunk(pos);
            manager.setDirty();
        }
        return ClaimResult.SUCCESS;
    }

    void add(ClaimedChunkImpl chunk) {
        claims.put(chunk.getPos(), chunk);
        manager.putChunk(chunk);
    }

    @Override
    public Collection<ClaimedChunkImpl> getClaimedChunks() {
        return Collections.unmodifiableCollection(claims.values());
    }
}
