package dev.zendenex.nationsandwars.client;

import com.mojang.authlib.GameProfile;

import dev.zendenex.nationsandwars.WnClientSetupNeo;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationTier;
import dev.zendenex.nationsandwars.network.BannerPackets;
import dev.zendenex.nationsandwars.network.WnClientState;
import dev.zendenex.nationsandwars.network.WnNetworkIO;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/** A signed-in client with the mod's client hooks, and a synced state: Rome (own) at war with Carthage, allied to Athens. */
final class ClientTestSupport {
    static final UUID ROME = new UUID(0, 1);
    static final UUID CARTHAGE = new UUID(0, 2);
    static final UUID ATHENS = new UUID(0, 3);
    static final List<String> SENT = new ArrayList<>();
    /** Payloads the client sent to the server. */
    static final List<byte[]> TO_SERVER = new ArrayList<>();
    /** The client's packet receivers, by channel. */
    static final Map<ResourceLocation, Consumer<byte[]>> RECEIVERS = new HashMap<>();
    private static boolean registered;

    /** The packet transport: what the client registers and sends stays here. */
    private static final WnNetworkIO.Platform NETWORK = new WnNetworkIO.Platform() {
        @Override public void registerS2CReceiver(ResourceLocation id, Consumer<byte[]> apply) { RECEIVERS.put(id, apply); }
        @Override public void sendToPlayer(ServerPlayer player, ResourceLocation id, byte[] payload) {}
        @Override public void registerC2SReceiver(ResourceLocation id, BiConsumer<byte[], ServerPlayer> apply) {}
        @Override public void sendToServer(ResourceLocation id, byte[] payload) {
            if (id.equals(BannerPackets.SAVE_ID)) TO_SERVER.add(payload);
        }
    };

    private ClientTestSupport() {}

    /** A fresh session: the old one is left (logout hooks run); commands and payloads sent are recorded. */
    static Minecraft join() {
        Minecraft mc = Minecraft.getInstance();
        mc.disconnect();
        WnNetworkIO.install(NETWORK);
        if (!registered) {
            WnClientSetupNeo.register(null);
            registered = true;
        }
        SENT.clear();
        TO_SERVER.clear();
        mc.joinWorld(new GameProfile(new UUID(1, 1), "alice"), Level.OVERWORLD, SENT::add);
        return mc;
    }

    static WnClientState.NationEntry nation(UUID id, String name, int color) {
        return new WnClientState.NationEntry(id, name, 3, 4, color, "", 0, 0, "minecraft:overworld", false,
                NationTier.PROVINCE, 10, 0, 0, "open", 0, 0L, List.of(), false, null, "");
    }

    /** Installs a snapshot as a sync packet does. */
    static void sync(boolean peacePending, List<WnClientState.CaptureEntry> captures, Map<String, UUID> claims) {
        WnClientState.update(WnClientState.build(true, ROME, "Rome", true, null, "Leader", 0, 0xFFCC3333,
                List.of(), List.of(nation(ROME, "Rome", 0xCC3333), nation(CARTHAGE, "Carthage", 0x3355CC),
                        nation(ATHENS, "Athens", 0x33AA44)),
                List.of(new WnClientState.RelationEntry(ATHENS, RelationState.ALLY)), List.of(), List.of(),
                List.of(new WnClientState.WarEntry(new UUID(0, 9), ROME, CARTHAGE, "Rome", "Carthage", "ACTIVE",
                        2400, 12, 5, "CONQUEST", peacePending, List.of())),
                claims, captures, Map.of(), List.of(), EnumSet.allOf(NationPermission.class), "",
                List.of(), List.of(), List.of(), List.of()));
    }

    /** The texts of a freshly drawn frame. */
    static List<String> frameTexts(Minecraft mc) {
        mc.renderFrame();
        return mc.lastFrameTexts().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** Clicks the middle of the text as the frame shows it. */
    static void click(Minecraft mc, String text) {
        mc.renderFrame();
        GuiGraphics.DrawnText t = mc.lastFrameTexts().stream().filter(d -> d.text().equals(text)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("not on screen: " + text + " in " + frameTexts(mc)));
        mc.click(t.centerX(), t.centerY(), 0);
    }
}
