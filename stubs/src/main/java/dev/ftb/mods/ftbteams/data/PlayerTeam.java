// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

import java.util.UUID;

public class PlayerTeam extends AbstractTeamBase {
    public PlayerTeam(TeamManagerImpl manager, UUID playerId) {
        super(manager, playerId);
    }

    static PlayerTeam create(TeamManagerImpl manager, UUID playerId, String playerName) {
        PlayerTeam team = new PlayerTeam(manager, playerId);
        team.addMember(playerId, TeamRank.OWNER);
        team.setProperty(TeamProperties.DISPLAY_NAME, playerName);
        team.setProperty(TeamProperties.COLOR, TeamManagerImpl.randomColor());
        return team;
    }

    @Override
    public boolean isPartyTeam() {
        return false;
    }

    @Override
    public boolean isPlayerTeam() {
        return true;
    }

    @Override
    protected String getType() {
        return "player";
    }
}
