package dev.zendenex.nationsandwars.war;

/**
 * Why a war ended. Saved and synced by constant name; {@code WarOutcomeService} maps each one to
 * a winner.
 */
public enum WarEndReason {
    ATTACKER_WON,
    DEFENDER_WON,
    TIMEOUT,
    PEACE_TREATY,
    ADMIN_ENDED,
    NATION_DISBANDED
}
