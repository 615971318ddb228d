// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import java.nio.charset.StandardCharsets;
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

    public PlayerList(MinecraftServer server) {
        this.server = server;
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

    /** A player logs in at the overworld spawn: added, then the login event, then both names are built. */
    public ServerPlayer placeNewPlayer(String name) {
        ServerPlayer existing = getPlayerByName(name);
        if (existing != null) return existing;
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(offlineId(name), name));
        player.setPos(0.5, 64, 0.5);
        players.add(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        player.refreshDisplayName();
        player.refreshTabListName();
        return player;
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    public void op(GameProfile profile, int level) {
        ops.put(profile.getId(), level);
    }

    public int getOpLevel(UUID id) {
        return ops.getOrDefault(id, 0);
    }
}
