// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams;

import dev.ftb.mods.ftbteams.data.TeamCommands;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The host's start entry: call {@link #init} once the server's levels exist and before
 * RegisterCommandsEvent is posted. It loads the teams from the world folder (saved with the
 * overworld's data at every save and stop), gives each logging-in player a player team and
 * registers the /ftbteams commands.
 */
public class FTBTeams {
    private static boolean listening;

    public static void init(MinecraftServer server) {
        TeamManagerImpl.load(server);
        if (!listening) {
            listening = true;
            NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, PlayerEvent.PlayerLoggedInEvent.class, FTBTeams::onLogin);
            NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, FTBTeams::onRegisterCommands);
        }
    }

    private static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            TeamManagerImpl.INSTANCE.playerLoggedIn(player);
        }
    }

    private static void onRegisterCommands(RegisterCommandsEvent event) {
        TeamCommands.register(event.getDispatcher());
    }
}
