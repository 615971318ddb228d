package dev.zendenex.nationsandwars.integration.ftb;

import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import net.minecraft.client.Minecraft;

/**
 * Keeps an open FTB Teams {@link MyTeamScreen} in step with the synced nation state.
 *
 * <p>The MyTeamScreen mixins read {@link WnClientState} only while the screen is built
 * ({@code onInit}, {@code addWidgets}, {@code alignWidgets}), so after each sync the open screen
 * is built again: the Nation button, the dashboard panel and the screen size then follow the new
 * snapshot. Client-only.
 */
public final class FtbTeamScreenSync {

    private FtbTeamScreenSync() {}

    /** Subscribes the rebuild to every client state update. */
    public static void register() {
        WnClientState.addUpdateListener(FtbTeamScreenSync::onStateUpdated);
    }

    /**
     * Updates arrive on the client thread, so the screen is rebuilt in place. Other screens are
     * left alone: they read the state as they draw.
     */
    static void onStateUpdated() {
        if (Minecraft.getInstance().screen instanceof ScreenWrapper wrapper
                && wrapper.getGui() instanceof MyTeamScreen screen) {
            screen.initGui();
        }
    }
}
