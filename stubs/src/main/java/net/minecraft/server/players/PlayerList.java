// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();
    /** Where each player logged out: dimension id, x, y, z. */
    private final Map<UUID, String[]> lastPlace = new HashMap<>();
    private Path file;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Reads the ops and the logout places kept in the world folder ({@code players.txt}, one player a line). */
    public void load(Path worldDir) {
        // Ops and logout places share this one text file in this stub, while Minecraft keeps ops
        // in ops.json and each player's position in that player's own file under playerdata.
        file = worldDir.resolve("players.txt");
        try {
            if (Files.exists(file)) for (String line : Files.readAllLines(file)) {
                String[] f = line.split(" ");
                if (!f[1].equals("0")) ops.put(UUID.fromString(f[0]), Integer.parseInt(f[1]));
                if (f.length == 6) lastPlace.put(UUID.fromString(f[0]), new String[] {f[2], f[3], f[4], f[5]});
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void save() {
        List<String> lines = new ArrayList<>();
        ops.forEach((id, op) -> { if (!lastPlace.containsKey(id)) lines.add(id + " " + op); });
        lastPlace.forEach((id, p) -> lines.add(id + " " + getOpLevel(id) + " " + String.join(" ", p)));
        try {
            Files.createDirectories(file.getParent());
            Files.write(file, lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The same UUID for a name on every start (offline mode). */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /** A player logs in where they logged out (first time: the overworld spawn): added, then the login event, then both names are built. */
    public ServerPlayer placeNewPlayer(String name) {
        ServerPlayer existing = getPlayerByName(name);
        if (existing != null) return existing;
        String[] p = lastPlace.getOrDefault(offlineId(name), new String[] {"minecraft:overworld", "0.5", "64", "0.5"});
        ServerLevel level = server.overworld();
        for (ServerLevel l : server.getAllLevels()) if (l.dimension().location().toString().equals(p[0])) level = l;
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(offlineId(name), name));
        player.setPos(Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]));
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        player.refreshDisplayName();
        player.refreshTabListName();
        return player;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        lastPlace.put(player.getUUID(), new String[] {player.level().dimension().location().toString(),
                "" + player.getX(), "" + player.getY(), "" + player.getZ()});
        if (file != null) save();
    }

    /**
     * The level is an argument here, while Minecraft's op takes only the profile and stores the
     * server's configured operator permission level.
     */
    public void op(GameProfile profile, int level) {
        ops.put(profile.getId(), level);
        if (file != null) save();
    }

    public int getOpLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }
}
