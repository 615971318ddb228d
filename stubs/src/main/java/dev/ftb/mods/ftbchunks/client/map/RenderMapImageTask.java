// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.map;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Works out the claim layer of a map area: for each chunk, the claiming team's colour (0 when
 * unclaimed) and the team's id.
 */
public class RenderMapImageTask {
    private final ResourceKey<Level> dimension;
    private final int minChunkX;
    private final int minChunkZ;
    private final int chunksW;
    private final int chunksH;
    private final int[] colors;
    private final UUID[] owners;

    public RenderMapImageTask(ResourceKey<Level> dimension, int minChunkX, int minChunkZ, int chunksW, int chunksH) {
        this.dimension = dimension;
        this.minChunkX = minChunkX;
        this.minChunkZ = minChunkZ;
        this.chunksW = chunksW;
        this.chunksH = chunksH;
        this.colors = new int[chunksW * chunksH];
        this.owners = new UUID[chunksW * chunksH];
    }

    public void runMapTask() {
        ClaimedChunkManagerImpl manager = ClaimedChunkManagerImpl.getInstance();
        if (manager == null) return;
        for (ClaimedChunk chunk : manager.getAllClaimedChunks()) {
            if (!chunk.getPos().dimension().equals(dimension)) continue;
            int i = chunk.getPos().x() - minChunkX;
            int j = chunk.getPos().z() - minChunkZ;
            if (i < 0 || j < 0 || i >= chunksW || j >= chunksH) continue;
            Team team = chunk.getTeamData().getTeam();
            Color4I color = team.getProperty(TeamProperties.COLOR);
            colors[j * chunksW + i] = 0xFF000000 | color.rgb();
            owners[j * chunksW + i] = team.getId();
        }
    }

    /** ARGB colour of the chunk's claim, 0 when unclaimed or outside the area. */
    public int getColor(int chunkX, int chunkZ) {
        int i = chunkX - minChunkX;
        int j = chunkZ - minChunkZ;
        return i < 0 || j < 0 || i >= chunksW || j >= chunksH ? 0 : colors[j * chunksW + i];
    }

    public UUID getOwner(int chunkX, int chunkZ) {
        int i = chunkX - minChunkX;
        int j = chunkZ - minChunkZ;
        return i < 0 || j < 0 || i >= chunksW || j >= chunksH ? null : owners[j * chunksW + i];
    }
}
