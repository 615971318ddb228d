// Stand-in for Architectury API (not served here), written from this mod's calls.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.player.LocalPlayer;

/** Fired by the client when its player leaves the world. */
public interface ClientPlayerEvent {
    Event<ClientPlayerQuit> CLIENT_PLAYER_QUIT = EventFactory.createLoop(ClientPlayerQuit.class);

    @FunctionalInterface
    interface ClientPlayerQuit {
        /** The player may be null when the client was not in a world. */
        void quit(LocalPlayer player);
    }
}
