package dev.zendenex.nationsandwars.network;

/**
 * Decides which domain events trigger a client resync. Capture progress and war
 * ticks do so at most once a second (every 20th tick of a capture and of a war).
 */
public final class WnSyncPolicy {

    private WnSyncPolicy() {}

    /** Whether a domain event triggers a client resync. */
    public static boolean triggersClientSync(dev.zendenex.nationsandwars.api.DomainEvent e) {
        // Every other event type triggers a resync. War ticks and capture progress only do on
        // every 20th tick.
        if (e instanceof dev.zendenex.nationsandwars.war.WarEvents.Ticked t) return t.ticksElapsed() % 20 == 0;
        if (e instanceof dev.zendenex.nationsandwars.war.CaptureEvents.ChunkCaptureProgress p) return p.ticks() % 20 == 0;
        return true;
    }
}
