// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.TeamRank;

import net.minecraft.server.level.ServerPlayer;

public class FTBTUtils {
    /**
     * Party management nodes ("ftbteams.party.invite") need an officer of a party; every other
     * node is open to all players.
     */
    public static boolean canPlayerUseCommand(ServerPlayer player, String command) {
        if (command.equals("ftbteams.party.invite")) {
            return TeamManagerImpl.INSTANCE.getPartyForPlayer(player.getUUID())
                    .map(party -> party.getRankForPlayer(player.getUUID()).isAtLeast(TeamRank.OFFICER))
                    .orElse(false);
        }
        return true;
    }
}
