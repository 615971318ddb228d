// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.net;

import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * The team's claim figures (claimed and maximum chunks) sent to its members' clients, which show
 * them on the map. Server and client share one process here, so delivery stores the packet
 * where the receiving player's client reads it.
 */
public record SendGeneralDataPacket(int claimed, int maxClaimChunks) {
    private static final Map<UUID, SendGeneralDataPacket> RECEIVED = new ConcurrentHashMap<>();

    public static void send(ChunkTeamDataImpl data, Collection<ServerPlayer> players) {
        SendGeneralDataPacket packet = new SendGeneralDataPacket(data.getClaimedChunks().size(), data.getMaxClaimChunks());
        for (ServerPlayer player : players) {
            RECEIVED.put(player.getUUID(), packet);
        }
    }

    /** The last figures delivered to the player's client, or null before any. */
    public static SendGeneralDataPacket received(UUID playerId) {
        return RECEIVED.get(playerId);
    }
}
