// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.data;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.event.TeamCreatedEvent;
import dev.ftb.mods.ftbteams.api.event.TeamEvent;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class TeamManagerImpl extends SavedData implements TeamManager {
    public static TeamManagerImpl INSTANCE;

    private final MinecraftServer server;
    private final Map<UUID, AbstractTeamBase> teams = new LinkedHashMap<>();

    public TeamManagerImpl(MinecraftServer server) {
        this.server = server;
    }

    /**
     * Keeps every team in one vanilla SavedData entry named "ftbteams" in the overworld's data
     * storage, loaded and saved with the world, whereas FTB Teams itself writes each team to its
     * own SNBT file under the world's ftbteams folder.
     */
    public static TeamManagerImpl load(MinecraftServer server) {
        INSTANCE = server.overworld().getDataStorage().computeIfAbsent(new SavedData.Factory<>(
                () -> new TeamManagerImpl(server), (tag, provider) -> read(server, tag), null), "ftbteams");
        return INSTANCE;
    }

    private static TeamManagerImpl read(MinecraftServer server, CompoundTag tag) {
        TeamManagerImpl manager = new TeamManagerImpl(server);
        ListTag list = tag.getList("teams", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            UUID id = UUID.fromString(t.getString("id"));
            AbstractTeamBase team = "party".equals(t.getString("type")) ? new PartyTeam(manager, id) : new PlayerTeam(manager, id);
            team.deserialize(t);
            manager.teams.put(id, team);
        }
        return manager;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (AbstractTeamBase team : teams.values()) {
            list.add(team.serialize());
        }
        tag.put("teams", list);
        return tag;
    }

    public MinecraftServer getServer() {
        return server;
    }

    static CommandSyntaxException error(String message) {
        return new SimpleCommandExceptionType(Component.literal(message)).create();
    }

    static Color4I randomColor() {
        return Color4I.rgb(Color.HSBtoRGB(ThreadLocalRandom.current().nextFloat(), 0.65F, 1F));
    }

    @Override
    public Optional<Team> getTeamByID(UUID teamId) {
        return Optional.ofNullable(teams.get(teamId));
    }

    @Override
    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        for (AbstractTeamBase team : teams.values()) {
            if (team.isPartyTeam() && team.getRankForPlayer(playerId).isAtLeast(TeamRank.MEMBER)) {
                return Optional.of(team);
            }
        }
        return getTeamByID(playerId);
    }

    public Optional<PartyTeam> getPartyForPlayer(UUID playerId) {
        return getTeamForPlayerID(playerId).filter(t -> t instanceof PartyTeam).map(t -> (PartyTeam) t);
    }

    public Optional<PartyTeam> findPartyByName(String name) {
        for (AbstractTeamBase team : teams.values()) {
            if (team instanceof PartyTeam party
                    && (team.getName().getString().equalsIgnoreCase(name) || team.getId().toString().equals(name))) {
                return Optional.of(party);
            }
        }
        return Optional.empty();
    }

    @Override
    public Collection<Team> getTeams() {
        return Collections.unmodifiableCollection(new ArrayList<>(teams.values()));
    }

    public void playerLoggedIn(ServerPlayer player) {
        if (!teams.containsKey(player.getUUID())) {
            teams.put(player.getUUID(), PlayerTeam.create(this, player.getUUID(), player.getName().getString()));
            setDirty();
        }
    }

    @Override
    public Team createPartyTeam(ServerPlayer player, String name, String description, Color4I color) throws CommandSyntaxException {
        if (getPartyForPlayer(player.getUUID()).isPresent()) {
            throw error("You are already in a party");
        }
        if (name == null || name.isBlank()) {
            throw error("A party needs a name");
        }
        PartyTeam team = new PartyTeam(this, UUID.randomUUID());
        team.setProperty(TeamProperties.DISPLAY_NAME, name);
        if (description != null) {
            team.setProperty(TeamProperties.DESCRIPTION, description);
        }
        team.setProperty(TeamProperties.COLOR, color != null ? color : randomColor());
        team.addMember(player.getUUID(), TeamRank.OWNER);
        teams.put(team.getId(), team);
        setDirty();
        TeamEvent.CREATED.invoker().accept(new TeamCreatedEvent(team, player, player.getUUID()));
        return team;
    }

    void deleteTeam(PartyTeam team) {
        if (teams.remove(team.getId()) != null) {
            setDirty();
            TeamEvent.DELETED.invoker().accept(new TeamEvent(team));
        }
    }
}
