package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.nation.NationId;

/**
 * One relation change in the diplomacy history. Names are copied when the change happens;
 * changedAt is epoch milliseconds.
 */
public record DiplomacyRecord(
        NationId from,
        String fromName,
        NationId to,
        String toName,
        RelationState oldState,
        RelationState newState,
        long changedAt) {

    /** One line for the politics listing. */
    public String summary() {
        return switch (newState) {
            case ALLY -> fromName + " and " + toName + " are now allies";
            case ENEMY -> fromName + " and " + toName + " are now enemies";
            case NEUTRAL -> oldState == RelationState.ALLY
                    ? "The alliance between " + fromName + " and " + toName + " has ended"
                    : fromName + " and " + toName + " made peace";
        };
    }
}
