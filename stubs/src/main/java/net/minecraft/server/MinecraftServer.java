// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.server;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * The integrated server: a world folder, three levels, the player list, the command tree and a task queue.
 * Host order: construct, {@link #start()}, then {@link #tickServer()} per tick, {@link #stop()} at the end.
 */
public class MinecraftServer implements CommandSource {
    private static MinecraftServer current;

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RegistryAccess registryAccess = RegistryAccess.EMPTY;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final List<String> consoleMessages = new ArrayList<>();
    private int tickCount;

    public MinecraftServer(Path worldPath) {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, worldPath));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldPath.resolve("DIM-1")));
        levels.put(Level.END, new ServerLevel(this, Level.END, worldPath.resolve("DIM1")));
        playerList.load(worldPath);
    }

    /** The running server, or null. */
    public static MinecraftServer current() {
        return current;
    }

    /** Commands are registered, then the starting event is posted. */
    public void start() {
        current = this;
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
    }

    /** One tick: the tasks queued before it run first, then the tick event. */
    public void tickServer() {
        for (int n = tasks.size(); n > 0; n--) tasks.poll().run();
        tickCount++;
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Writes every dirty SavedData of every level. */
    public void saveAll() {
        for (ServerLevel l : levels.values()) l.getDataStorage().save();
    }

    /** Stopping event, players removed, every dirty SavedData written. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) playerList.remove(p);
        saveAll();
        if (current == this) current = null;
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public Commands getCommands() { return commands; }
    public int getTickCount() { return tickCount; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), 4, this, null);
    }

    /** Prints {@code [console] text}; the last lines are kept in {@link #recentMessages()}. */
    @Override
    public void sendSystemMessage(Component message) {
        String line = "[console] " + message.getString();
        System.out.println(line);
        consoleMessages.add(line);
        if (consoleMessages.size() > 100) consoleMessages.remove(0);
    }

    public List<String> recentMessages() {
        return consoleMessages;
    }
}
