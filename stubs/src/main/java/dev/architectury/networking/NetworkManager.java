// Stand-in for Architectury (not served here), written from this mod's calls.
package dev.architectury.networking;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Both directions in one process. Server-to-client packets reach only the local client's player
 * ({@link #setLocalClient}); client-to-server packets arrive as sent by that player's ServerPlayer.
 */
public final class NetworkManager {
    public enum Side { S2C, C2S }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable task);
    }

    private static final Map<ResourceLocation, NetworkReceiver<RegistryFriendlyByteBuf>> S2C = new HashMap<>();
    private static final Map<ResourceLocation, NetworkReceiver<RegistryFriendlyByteBuf>> C2S = new HashMap<>();
    private static UUID localClient;
    private static Supplier<Player> clientPlayer = () -> null;
    private static Consumer<Runnable> clientExecutor = Runnable::run;

    private NetworkManager() {
    }

    public static Side s2c() { return Side.S2C; }
    public static Side c2s() { return Side.C2S; }

    public static void registerReceiver(Side side, ResourceLocation id, NetworkReceiver<RegistryFriendlyByteBuf> receiver) {
        (side == Side.S2C ? S2C : C2S).put(id, receiver);
    }

    /** Host: which player the local client plays. */
    public static void setLocalClient(UUID playerId) {
        localClient = playerId;
    }

    /** Host (client side): the client's player and where its queued packet tasks run (default: at once). */
    public static void setClientContext(Supplier<Player> player, Consumer<Runnable> executor) {
        clientPlayer = player;
        clientExecutor = executor;
    }

    public static void sendToPlayer(ServerPlayer player, ResourceLocation id, RegistryFriendlyByteBuf buf) {
        if (localClient == null || !localClient.equals(player.getUUID())) return;
        NetworkReceiver<RegistryFriendlyByteBuf> receiver = S2C.get(id);
        if (receiver == null) return;
        receiver.receive(copy(buf), new PacketContext() {
            @Override public Player getPlayer() { return clientPlayer.get(); }
            @Override public void queue(Runnable task) { clientExecutor.accept(task); }
        });
    }

    /** Arrives on the server as sent by the local client's player; its tasks run at once on this (game) thread. */
    public static void sendToServer(ResourceLocation id, RegistryFriendlyByteBuf buf) {
        MinecraftServer server = MinecraftServer.current();
        if (server == null || localClient == null) return;
        ServerPlayer sender = server.getPlayerList().getPlayer(localClient);
        NetworkReceiver<RegistryFriendlyByteBuf> receiver = C2S.get(id);
        if (sender == null || receiver == null) return;
        receiver.receive(new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(buf.copyReadable()), server.registryAccess()), new PacketContext() {
            @Override public Player getPlayer() { return sender; }
            @Override public void queue(Runnable task) { task.run(); }
        });
    }

    private static RegistryFriendlyByteBuf copy(RegistryFriendlyByteBuf buf) {
        return new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(buf.copyReadable()), buf.registryAccess());
    }
}
