// Stand-in for Architectury API (not served here), written from this mod's calls.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.Minecraft;

/** Fired by the client at the end of each of its ticks. */
public interface ClientTickEvent {
    Event<Client> CLIENT_POST = EventFactory.createLoop(Client.class);

    @FunctionalInterface
    interface Client {
        void tick(Minecraft minecraft);
    }
}
