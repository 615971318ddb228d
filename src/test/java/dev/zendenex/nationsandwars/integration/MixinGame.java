package dev.zendenex.nationsandwars.integration;

import dev.ftb.mods.ftbchunks.FTBChunks;
import dev.ftb.mods.ftbteams.FTBTeams;
import dev.zendenex.nationsandwars.WarringNations;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.registries.RegisterEvent;

import standin.MixinClassLoader;

/**
 * The started game with the mod's mixins applied, for tests: {@link #run} loads a test class in a
 * fresh loader that applies them (as the launcher does) and calls one of its static methods there,
 * which then starts the server through {@link #start}.
 */
final class MixinGame {
    final MinecraftServer server;

    private MixinGame(MinecraftServer server) {
        this.server = server;
    }

    static void run(Class<?> owner, String method, Path world) throws Throwable {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        MixinClassLoader loader = new MixinClassLoader(urls.toArray(new URL[0]));
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.MixinStart", true, loader).getMethod("start").invoke(null);
            Method body = Class.forName(owner.getName(), true, loader).getMethod(method, Path.class);
            body.setAccessible(true);
            body.invoke(null, world);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** Constructs the mod and starts a server on the world folder, as the host does. */
    static MixinGame start(Path world) {
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(WarringNations.MOD_ID);
        new WarringNations(modBus, container);
        RegisterEvent.postAll(modBus);
        container.loadServerConfigs(world);
        MinecraftServer server = new MinecraftServer(world);
        FTBTeams.init(server);
        FTBChunks.init(server);
        server.start();
        return new MixinGame(server);
    }

    ServerPlayer join(String name) {
        return server.getPlayerList().placeNewPlayer(name);
    }

    /** Runs the line as the player and returns the lines the player received meanwhile. */
    String run(ServerPlayer player, String command) {
        int before = player.recentMessages().size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return String.join("\n", player.recentMessages().subList(before, player.recentMessages().size()));
    }

    void console(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
        }
    }
}
