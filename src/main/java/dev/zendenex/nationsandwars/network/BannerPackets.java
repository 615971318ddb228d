/*
 * Lets a client submit or clear its nation's custom banner, and tells a client to open the banner
 * editor. Set and clear requests share the SAVE_ID channel and differ only by a leading varint
 * signal. The receiver installed by register drops the request unless the sender's nation exists
 * and the sender holds MANAGE_SETTINGS. It then clears the banner, queues the pixels for staff
 * approval, or applies them at once. After a clear or a direct apply it publishes the resulting
 * events and resyncs every online player.
 */
package dev.zendenex.nationsandwars.network;

import dev.zendenex.nationsandwars.WnWorldState;

/** Banner editor packets: open (S→C) and save / clear (C→S). */
public final class BannerPackets {

    public static final net.minecraft.resources.ResourceLocation OPEN_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("nationsandwars", "banner_open");
    public static final net.minecraft.resources.ResourceLocation SAVE_ID =
            net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("nationsandwars", "banner_save");

    private BannerPackets() {}

    /**
     * The receiver checks only for CLEAR_SIGNAL, so any other leading value, not just SET_SIGNAL,
     * is handled as a set request.
     */
    private static final int CLEAR_SIGNAL = 0x01;
    private static final int SET_SIGNAL = 0x00;

    public static void register(java.util.function.Supplier<WnWorldState> worldState) {
        WnNetworkIO.registerC2SReceiver(SAVE_ID, (data, player) -> {
            var ws = worldState.get();
            // With no world state available the packet is dropped without any reply to the sender.
            if (ws == null) return;
            var nation = ws.nations().findByPlayer(player.getUUID()).orElse(null);
            // Non-members and members without MANAGE_SETTINGS are ignored silently, before any of
            // the payload is parsed.
            if (nation == null || !nation.can(player.getUUID(), dev.zendenex.nationsandwars.nation.NationPermission.MANAGE_SETTINGS)) return;
            var buf = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.wrappedBuffer(data));
            int signal = buf.readVarInt();
            if (signal == CLEAR_SIGNAL) {
                // Clearing applies immediately, without staff approval.
                java.util.List<dev.zendenex.nationsandwars.api.DomainEvent> ev = nation.setCustomBanner(null);
                // The changed nation is written back through add before its events are published
                // and clients are resynced, so the broadcast reflects the cleared banner.
                ws.nations().add(nation);
                ws.bus().publishAll(ev);
                WnSyncPacket.broadcast(player.server.getPlayerList().getPlayers(), player.server, ws);
            } else {
                int[] pixels = new int[dev.zendenex.nationsandwars.nation.Nation.BANNER_PIXEL_COUNT];
                // Reads exactly BANNER_PIXEL_COUNT four-byte ints after the signal, whatever
                // length the client wrote.
                for (int i = 0; i < pixels.length; i++) pixels[i] = buf.readInt();
                if (ws.config().requireBannerApproval()) {
                    // Tell the member when this replaces an earlier pending submission.
                    boolean replacedExisting = ws.pendingBanners().hasPending(nation.id().value());
                    // The submission is keyed by the nation id's value and records the submitter
                    // and the nation's current colour; hasPending is checked first because add
                    // replaces an earlier entry for the same nation.
                    ws.pendingBanners().add(nation.id().value(), player.getUUID(), pixels, nation.color().argb());
                    ws.bus().publishAll(java.util.List.of(new dev.zendenex.nationsandwars.nation.NationEvents.BannerPending(
                            nation.id(), player.getUUID(), pixels, nation.color().argb())));
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal((replacedExisting
                            ? "[WN] Your banner has been submitted for staff approval, replacing a previous pending submission."
                            : "[WN] Your banner has been submitted for staff approval.")
                            + dev.zendenex.nationsandwars.api.WnIntegrations.reviewChannelHint()));
                } else {
                    // Without the approval setting the pixels go live straight away, following the
                    // same write-back, publish and broadcast order as a clear.
                    java.util.List<dev.zendenex.nationsandwars.api.DomainEvent> ev = nation.setCustomBanner(pixels);
                    ws.nations().add(nation);
                    ws.bus().publishAll(ev);
                    WnSyncPacket.broadcast(player.server.getPlayerList().getPlayers(), player.server, ws);
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal("[WN] Your banner has been applied."));
                }
            }
        });
    }

    /** S→C: signal the client to open the banner editor. Payload: empty. */
    public static void sendOpen(net.minecraft.server.level.ServerPlayer player) {
        WnNetworkIO.sendToPlayer(player, OPEN_ID, new byte[0]);
    }

    /** C→S: send the edited banner pixels to the server. */
    public static void sendSave(int[] pixels) {
        var buf = new net.minecraft.network.FriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(2049));
        buf.writeVarInt(SET_SIGNAL);
        for (int px : pixels) buf.writeInt(px);
        // WnNetworkIO carries plain byte arrays, so the readable bytes are copied out of the
        // buffer.
        byte[] data = new byte[buf.readableBytes()]; buf.readBytes(data);
        WnNetworkIO.sendToServer(SAVE_ID, data);
    }

    /** C→S: clear the nation's custom banner. */
    public static void sendClear() {
        // The varint for 1 takes a single byte, so the clear payload is one byte long.
        var buf = new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer(1));
        buf.writeVarInt(CLEAR_SIGNAL);
        byte[] data = new byte[buf.readableBytes()]; buf.readBytes(data);
        WnNetworkIO.sendToServer(SAVE_ID, data);
    }
}
