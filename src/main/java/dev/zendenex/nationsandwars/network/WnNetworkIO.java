package dev.zendenex.nationsandwars.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Build-agnostic network send/receive facade. Platforms implement and install a
 * {@link Platform}; calls are no-ops until one is installed.
 */
public final class WnNetworkIO {
    /** Platform-specific packet transport. */
    public interface Platform {
        void registerS2CReceiver(ResourceLocation id, java.util.function.Consumer<byte[]> clientApply);
        void sendToPlayer(ServerPlayer player, ResourceLocation id, byte[] payload);
        void registerC2SReceiver(ResourceLocation id, java.util.function.BiConsumer<byte[], ServerPlayer> serverApply);
        void sendToServer(ResourceLocation id, byte[] payload);
    }

    /**
     * Null until install is called. Until then every send and register call does nothing.
     */
    private static Platform platform;

    private WnNetworkIO() {}
    /**
     * Replaces any earlier platform. Receivers registered before this call were dropped, so
     * install must come before registration.
     */
    public static void install(Platform p) { platform = p; }

    /** Registers a S→C receiver. */
    public static void registerS2CReceiver(ResourceLocation id, java.util.function.Consumer<byte[]> clientApply) {
        if (platform != null) platform.registerS2CReceiver(id, clientApply);
    }

    /** Sends a S→C payload to one player. */
    static void sendToPlayer(ServerPlayer player, ResourceLocation id, byte[] payload) {
        if (platform != null) platform.sendToPlayer(player, id, payload);
    }

    /** Registers a C→S receiver. */
    public static void registerC2SReceiver(ResourceLocation id,
                                            java.util.function.BiConsumer<byte[], ServerPlayer> serverApply) {
        if (platform != null) platform.registerC2SReceiver(id, serverApply);
    }

    /** Sends a C→S payload from the client. */
    public static void sendToServer(ResourceLocation id, byte[] payload) {
        if (platform != null) platform.sendToServer(id, payload);
    }
}
