// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.data;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.ClaimedChunkManager;
import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class ClaimedChunkManagerImpl extends SavedData implements ClaimedChunkManager {
    private static ClaimedChunkManagerImpl instance;

    private final Map<ChunkDimPos, ClaimedChunkImpl> chunks = new HashMap<>();
    private final Map<UUID, ChunkTeamDataImpl> teamData = new LinkedHashMap<>();

    public static ClaimedChunkManagerImpl getInstance() {
        return instance;
    }

    public static ClaimedChunkManagerImpl load(MinecraftServer server) {
        instance = server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                ClaimedChunkManagerImpl::new, (tag, provider) -> read(tag), null), "ftbchunks");
        return instance;
    }

    private static ClaimedChunkManagerImpl read(CompoundTag tag) {
        ClaimedChunkManagerImpl manager = new ClaimedChunkManagerImpl();
        ListTag teams = tag.getList("teams", 10);
        for (int i = 0; i < teams.size(); i++) {
            CompoundTag t = teams.getCompound(i);
            Optional<Team> team = FTBTeamsAPI.api().getManager().getTeamByID(UUID.fromString(t.getString("team")));
            if (team.isEmpty()) {
                continue;
            }
            ChunkTeamDataImpl data = manager.getOrCreateData(team.get());
            data.allowExplosions = t.getBoolean("allow_explosions");
            ListTag claims = t.getList("claims", 10);
            for (int j = 0; j < claims.size(); j++) {
                CompoundTag c = claims.getCompound(j);
                ResourceKey<Level> dim = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.parse(c.getString("dim")));
                data.add(new ClaimedChunkImpl(data, new ChunkDimPos(dim, c.getInt("x"), c.getInt("z")), c.getLong("time")));
            }
        }
        return manager;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag teams = new ListTag();
        for (ChunkTeamDataImpl data : teamData.values()) {
            CompoundTag t = new CompoundTag();
            t.putString("team", data.getTeam().getId().toString());
            t.putBoolean("allow_explosions", data.allowExplosions);
            ListTag claims = new ListTag();
            for (ClaimedChunkImpl chunk : data.getClaimedChunks()) {
                CompoundTag c = new CompoundTag();
                c.putString("dim", chunk.getPos().dimension().location().toString());
                c.putInt("x", chunk.getPos().x());
                c.putInt("z", chunk.getPos().z());
                c.putLong("time", chunk.getTimeClaimed());
                claims.add(c);
            }
            t.put("claims", claims);
            teams.add(t);
        }
        tag.put("teams", teams);
        return tag;
    }

    @Override
    public ClaimedChunkImpl getChunk(ChunkDimPos pos) {
        return chunks.get(pos);
    }

    @Override
    public ChunkTeamDataImpl getOrCreateData(Team team) {
        return teamData.computeIfAbsent(team.getId(), id -> new ChunkTeamDataImpl(this, team));
    }

    @Override
    public Collection<ClaimedChunkImpl> getAllClaimedChunks() {
        return Collections.unmodifiableCollection(chunks.values());
    }

    /** A deleted team's claims are released. */
    public void teamDeleted(Team team) {
        ChunkTeamDataImpl data = teamData.remove(team.getId());
        if (data != null) {
            for (ClaimedChunkImpl chunk : data.getClaimedChunks()) {
                chunks.remove(chunk.getPos());
            }
            setDirty();
        }
    }

    void putChunk(ClaimedChunkImpl chunk) {
        chunks.put(chunk.getPos(), chunk);
    }

    void removeChunk(ChunkDimPos pos) {
        chunks.remove(pos);
    }

    /**
     * True when the actor may not touch the block at pos: it lies in a claim of a team the actor
     * is not a member of.
     */
    public boolean shouldPreventInteraction(Entity actor, InteractionHand hand, BlockPos pos, Protection protection, Entity targetEntity) {
        // Hand, protection and targetEntity are ignored here, so only team membership counts,
        // whereas FTB Chunks checks each protection type against the owning team's settings, such
        // as those for allies.
        if (!(actor instanceof ServerPlayer player)) {
            return false;
        }
        ClaimedChunkImpl chunk = getChunk(new ChunkDimPos(player.level().dimension(), pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk == null) {
            return false;
        }
        return !chunk.getTeamData().getTeam().getRankForPlayer(player.getUUID()).isAtLeast(TeamRank.MEMBER);
    }
}
