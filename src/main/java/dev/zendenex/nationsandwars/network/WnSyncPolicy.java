package dev.zendenex.nationsandwars.network;

/**
 * Decides which domain events trigger a client resync. Capture progress and war
 * ticks do not.
 */
public final class WnSyncPolicy {

    private WnSyncPolicy() {}

    /** Whether a domain event triggers a client resync. */
    public static boolean triggersClientSync(dev.zendenex.nationsandwars.api.DomainEvent e) {
        // Every other event type triggers a resync. Only war ticks and capture progress are
        // excluded.
        return !(e instanceof dev.zendenex.nationsandwars.war.WarEvents.Ticked)
            && !(e instanceof dev.zendenex.nationsandwars.war.CaptureEvents.ChunkCaptureProgress);
    }
}
