/*
 * Provides the Architectury-backed transport for WnNetworkIO, whose calls do nothing until install
 * has run. Every payload travels as one length-prefixed byte array inside a
 * RegistryFriendlyByteBuf. Receivers read it back the same way, so callbacks get exactly the bytes
 * the sender passed. Both receivers hand their callbacks to ctx.queue rather than running them
 * inside the receive handler.
 */
package dev.zendenex.nationsandwars.network;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/** Architectury-backed {@link dev.zendenex.nationsandwars.network.WnNetworkIO.Platform}. */
public final class WnNetworkIOImpl {
    private WnNetworkIOImpl() {}

    /** Installs the Architectury-backed network backend into {@link WnNetworkIO}. */
    public static void install() {
        WnNetworkIO.install(new WnNetworkIO.Platform() {
            @Override
            public void registerS2CReceiver(ResourceLocation id, java.util.function.Consumer<byte[]> clientApply) {
                NetworkManager.registerReceiver(NetworkManager.s2c(), id, (buf, ctx) -> {
                    // The bytes are copied out of the buffer here, so the queued task holds only
                    // the array and not the buffer.
                    byte[] data = buf.readByteArray();
                    ctx.queue(() -> clientApply.accept(data));
                });
            }

            @Override
            public void sendToPlayer(ServerPlayer player, ResourceLocation id, byte[] payload) {
                var buf = new RegistryFriendlyByteBuf(
                        new FriendlyByteBuf(Unpooled.buffer()), player.server.registryAccess());
                buf.writeByteArray(payload);
                NetworkManager.sendToPlayer(player, id, buf);
            }

            @Override
            public void registerC2SReceiver(ResourceLocation id,
                                             java.util.function.BiConsumer<byte[], ServerPlayer> serverApply) {
                NetworkManager.registerReceiver(NetworkManager.c2s(), id, (buf, ctx) -> {
                    byte[] data = buf.readByteArray();
                    ctx.queue(() -> {
                        var player = ctx.getPlayer();
                        // The callback runs only when the context player is a ServerPlayer; any
                        // other sender is dropped.
                        if (player instanceof ServerPlayer sp) serverApply.accept(data, sp);
                    });
                });
            }

            @Override
            @OnlyIn(Dist.CLIENT)
            public void sendToServer(ResourceLocation id, byte[] payload) {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                // When there is no active connection, nothing is sent and no error is raised.
                if (mc.getConnection() == null) return;
                var buf = new RegistryFriendlyByteBuf(
                        new FriendlyByteBuf(Unpooled.buffer()), mc.getConnection().registryAccess());
                buf.writeByteArray(payload);
                NetworkManager.sendToServer(id, buf);
            }
        });
    }
}
