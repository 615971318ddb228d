// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.api;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftblibrary.icon.Color4I;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public interface TeamManager {
    Optional<Team> getTeamByID(UUID teamId);

    Optional<Team> getTeamForPlayerID(UUID playerId);

    Collection<Team> getTeams();

    Team createPartyTeam(ServerPlayer player, String name, String description, Color4I color) throws CommandSyntaxException;
}
