// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public abstract class AbstractTeamBase implements Team {
    protected final TeamManagerImpl manager;
    private final UUID id;
    private final Map<TeamProperty<?>, Object> properties = new HashMap<>();
    private final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();
    private CompoundTag extraData = new CompoundTag();

    protected AbstractTeamBase(TeamManagerImpl manager, UUID id) {
        this.manager = manager;
        this.id = id;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Component getName() {
        return Component.literal(getProperty(TeamProperties.DISPLAY_NAME));
    }

    @Override
    public Component getColoredName() {
        int rgb = getProperty(TeamProperties.COLOR).rgb();
        return Component.literal(getProperty(TeamProperties.DISPLAY_NAME)).withStyle(s -> s.withColor(rgb));
    }

    @Override
    public UUID getOwner() {
        for (Map.Entry<UUID, TeamRank> e : ranks.entrySet()) {
            if (e.getValue() == TeamRank.OWNER) {
                return e.getKey();
            }
        }
        return null;
    }

    @Override
    public CompoundTag getExtraData() {
        return extraData;
    }

    @Override
    public void markDirty() {
        manager.setDirty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(TeamProperty<T> property) {
        Object value = properties.get(property);
        return value == null ? property.getDefaultValue() : (T) value;
    }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.put(property, value);
        markDirty();
    }

    @Override
    public Map<UUID, TeamRank> getPlayersByRank(TeamRank minRank) {
        Map<UUID, TeamRank> result = new LinkedHashMap<>();
        ranks.forEach((player, rank) -> {
            if (rank.isAtLeast(minRank)) {
                result.put(player, rank);
            }
        });
        return result;
    }

    @Override
    public TeamRank getRankForPlayer(UUID playerId) {
        return ranks.getOrDefault(playerId, TeamRank.NONE);
    }

    @Override
    public Collection<ServerPlayer> getOnlineMembers() {
        List<ServerPlayer> online = new ArrayList<>();
        for (UUID member : ranks.keySet()) {
            ServerPlayer player = manager.getServer().getPlayerList().getPlayer(member);
            if (player != null) {
                online.add(player);
            }
        }
        return online;
    }

    public void addMember(UUID playerId, TeamRank rank) {
        ranks.put(playerId, rank);
        markDirty();
    }

    public void removeMember(UUID playerId) {
        ranks.remove(playerId);
        markDirty();
    }

    protected abstract String getType();

    public CompoundTag serialize() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putString("type", getType());
        CompoundTag props = new CompoundTag();
        properties.forEach((property, value) -> props.putString(property.getId(), write(property, value)));
        tag.put("properties", props);
        ListTag members = new ListTag();
        ranks.forEach((player, rank) -> {
            CompoundTag m = new CompoundTag();
            m.putString("id", player.toString());
            m.putString("rank", rank.name());
            members.add(m);
        });
        tag.put("members", members);
        tag.put("extra", extraData);
        return tag;
    }

    @SuppressWarnings("unchecked")
    private static <T> String write(TeamProperty<T> property, Object value) {
        return property.write((T) value);
    }

    protected void deserialize(CompoundTag tag) {
        CompoundTag props = tag.getCompound("properties");
        for (TeamProperty<?> property : TeamProperties.ALL) {
            if (props.contains(property.getId())) {
                properties.put(property, property.read(props.getString(property.getId())));
            }
        }
        ListTag members = tag.getList("members", 10);
        for (int i = 0; i < members.size(); i++) {
            CompoundTag m = members.getCompound(i);
            ranks.put(UUID.fromString(m.getString("id")), TeamRank.valueOf(m.getString("rank")));
        }
        extraData = tag.getCompound("extra");
    }
}
