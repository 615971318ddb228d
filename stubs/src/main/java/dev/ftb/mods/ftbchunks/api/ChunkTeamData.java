// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;

public interface ChunkTeamData {
    ClaimResult claim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly);

    ClaimResult unclaim(CommandSourceStack source, ChunkDimPos pos, boolean checkOnly);

    Collection<? extends ClaimedChunk> getClaimedChunks();

    Team getTeam();
}
