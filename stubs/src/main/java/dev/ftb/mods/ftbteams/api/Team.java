// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public interface Team {
    UUID getId();

    Component getName();

    Component getColoredName();

    UUID getOwner();

    CompoundTag getExtraData();

    void markDirty();

    <T> T getProperty(TeamProperty<T> property);

    <T> void setProperty(TeamProperty<T> property, T value);

    Map<UUID, TeamRank> getPlayersByRank(TeamRank minRank);

    TeamRank getRankForPlayer(UUID playerId);

    boolean isPartyTeam();

    boolean isPlayerTeam();

    Collection<ServerPlayer> getOnlineMembers();
}
