package dev.zendenex.nationsandwars.api;

/**
 * Runtime state exposed by optional integrations, so module code can phrase hints correctly.
 */
public final class WnIntegrations {

    /**
     * Volatile so a toggle made by the bridge's thread is seen by readers on other threads. Starts
     * false until set.
     */
    private static volatile boolean discordBridgeActive = false;

    private WnIntegrations() {}

    /** True while the Discord bridge is active. */
    public static boolean discordBridgeActive() {
        return discordBridgeActive;
    }

    public static void setDiscordBridgeActive(boolean active) {
        discordBridgeActive = active;
    }

    /** Hint for staff-review messages; empty while the Discord bridge is active. */
    public static String reviewChannelHint() {
        // The hint begins with a space so it can be appended directly after a sentence.
        return discordBridgeActive ? "" : " Discord addon is not enabled in config; staff must review this with /wn admin.";
    }
}
