// Stand-in for Architectury API (not served here), written from this mod's calls.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;

/** Fired by the client while it draws the HUD of a frame. */
public interface ClientGuiEvent {
    Event<RenderHud> RENDER_HUD = EventFactory.createLoop(RenderHud.class);

    @FunctionalInterface
    interface RenderHud {
        void renderHud(GuiGraphics graphics, DeltaTracker deltaTracker);
    }
}
