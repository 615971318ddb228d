// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.client;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;

/**
 * The teams mod's client side. Client and server share one process here, so the client reads the
 * teams straight from the team manager.
 */
public final class FTBTeamsClient {
    private FTBTeamsClient() {
    }

    /** Opens the "my team" screen for the local player; nothing happens without one. */
    public static void openMyTeamScreen() {
        if (localTeam() != null) new MyTeamScreen().openGui();
    }

    /** The local player's team, or null outside a world. */
    public static Team localTeam() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || TeamManagerImpl.INSTANCE == null) return null;
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(mc.player.getUUID()).orElse(null);
    }

    /** The team's members, highest rank first; names come from each player's own team. */
    public static List<KnownClientPlayer> members(Team team) {
        List<Map.Entry<UUID, TeamRank>> ranks = new ArrayList<>(team.getPlayersByRank(TeamRank.MEMBER).entrySet());
        ranks.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        List<KnownClientPlayer> players = new ArrayList<>();
        for (Map.Entry<UUID, TeamRank> e : ranks) {
            players.add(known(e.getKey(), team.getId()));
        }
        return players;
    }

    public static KnownClientPlayer known(UUID playerId, UUID teamId) {
        String name = FTBTeamsAPI.api().getManager().getTeamByID(playerId)
                .map(t -> t.getName().getString())
                .orElse(playerId.toString().substring(0, 8));
        boolean online = TeamManagerImpl.INSTANCE.getServer().getPlayerList().getPlayer(playerId) != null;
        return new KnownClientPlayer(playerId, name, online, teamId);
    }
}
