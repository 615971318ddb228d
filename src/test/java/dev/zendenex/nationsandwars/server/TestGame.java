package dev.zendenex.nationsandwars.server;

import dev.ftb.mods.ftbchunks.FTBChunks;
import dev.ftb.mods.ftbteams.FTBTeams;
import dev.zendenex.nationsandwars.WarringNations;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.registries.RegisterEvent;

import java.nio.file.Path;

/**
 * The game as the host starts it, for tests: the mod is constructed once per JVM (its listeners
 * sit on the global bus, as in one game session), each {@link #start} opens a server on a world folder.
 */
public final class TestGame {
    private static ModContainer container;

    public final MinecraftServer server;

    private TestGame(MinecraftServer server) {
        this.server = server;
    }

    public static synchronized TestGame start(Path world) {
        if (container == null) {
            IEventBus modBus = BusBuilder.builder().build();
            container = new ModContainer(WarringNations.MOD_ID);
            new WarringNations(modBus, container);
            RegisterEvent.postAll(modBus);
        }
        container.loadServerConfigs(world);
        MinecraftServer server = new MinecraftServer(world);
        FTBTeams.init(server);
        FTBChunks.init(server);
        server.start();
        return new TestGame(server);
    }

    public ServerPlayer join(String name, boolean op) {
        ServerPlayer p = server.getPlayerList().placeNewPlayer(name);
        if (op) server.getPlayerList().op(p.getGameProfile(), 4);
        return p;
    }

    /** Runs the line as the player and returns the chat lines it produced. */
    public String run(ServerPlayer player, String command) {
        int before = player.recentMessages().size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return String.join("\n", player.recentMessages().subList(before, player.recentMessages().size()));
    }

    /** Runs the line as the console and returns the lines it printed. */
    public String console(String command) {
        int before = server.recentMessages().size();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        return String.join("\n", server.recentMessages().subList(before, server.recentMessages().size()));
    }

    /** The player asks for a nation and the console approves it. */
    public ServerPlayer founder(String name, String nation) {
        ServerPlayer p = join(name, false);
        run(p, "/nation create " + nation);
        console("/wn admin nation approve " + name);
        return p;
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.tickServer();
    }

    public void stop() {
        server.stop();
    }
}
