package dev.zendenex.nationsandwars.war;

/**
 * Life cycle of a war: PENDING_APPROVAL (only when staff approval is required) → DECLARED →
 * ACTIVE → (NEGOTIATED wars: PEACE_NEGOTIATION) → ENDED. Saved and synced by constant name.
 */
public enum WarPhase {
    PENDING_APPROVAL,
    DECLARED,
    ACTIVE,
    PEACE_NEGOTIATION,
    ENDED;

    /** Declared, active and negotiating wars are ongoing; pending and ended ones are not. */
    public boolean isOngoing() {
        return this == DECLARED || this == ACTIVE || this == PEACE_NEGOTIATION;
    }
}
