package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.client.WnClientEvents;
import dev.zendenex.nationsandwars.client.screen.BannerPainterScreen;
import dev.zendenex.nationsandwars.integration.ftb.FtbMapIcons;
import dev.zendenex.nationsandwars.integration.ftb.FtbTeamScreenSync;
import dev.zendenex.nationsandwars.network.BannerPackets;
import dev.zendenex.nationsandwars.network.WnNetworkIO;

import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.IEventBus;

/**
 * Client-only wiring, isolated in its own class because it references client-only classes
 * (screens, {@link FtbMapIcons}), so it should only be loaded on the client.
 */
public final class WnClientSetupNeo {

    /**
     * Call only on the client, since this references screens and the client instance.
     */
    public static void register(IEventBus modBus) {
        // Client event hooks.
        WnClientEvents.register();
        // FTB map icons.
        FtbMapIcons.register();
        // FTB Teams screen sync.
        FtbTeamScreenSync.register();
        // Open the banner painter on OPEN_ID.
        WnNetworkIO.registerS2CReceiver(BannerPackets.OPEN_ID, data ->
                Minecraft.getInstance().execute(() ->
                        Minecraft.getInstance().setScreen(
                                new BannerPainterScreen(null))));
    }
}
