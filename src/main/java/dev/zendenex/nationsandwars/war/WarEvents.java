/*
 * Events for a war's life from declaration or pending approval through phases, ticks and peace
 * talks to its end, each keyed by WarId; the bus delivers them by exact class, so handlers
 * register per record type.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.NationId;

/** Domain events for the war life cycle. */
public final class WarEvents {
    private WarEvents() {}

    /**
     * Fired instead of Declared when staff approval is required, matching the optional
     * PENDING_APPROVAL phase.
     */
    public record PendingApproval(WarId warId, NationId attacker, NationId defender, WarModel model) implements DomainEvent {}
    public record Declared(WarId warId, NationId attacker, NationId defender, WarModel model) implements DomainEvent {}
    public record ApprovalDenied(WarId warId, NationId attacker, NationId defender) implements DomainEvent {}
    public record Started(WarId warId, NationId attacker, NationId defender) implements DomainEvent {}
    public record PhaseChanged(WarId warId, WarPhase oldPhase, WarPhase newPhase) implements DomainEvent {}
    public record Ticked(WarId warId, int ticksElapsed) implements DomainEvent {}
    /**
     * Gives only the reason; the winner, loser and annexed chunk count arrive separately in
     * WarResolved.
     */
    public record Ended(WarId warId, NationId attacker, NationId defender, WarEndReason reason) implements DomainEvent {}
    /**
     * Names only the proposing nation; which side it is must be compared against the war's
     * attacker and defender.
     */
    public record PeaceProposed(WarId warId, NationId proposer) implements DomainEvent {}
    public record PeaceDeclined(WarId warId, NationId decliner) implements DomainEvent {}
    /**
     * Carries only the war id, so a handler reads the current objective from the war itself.
     */
    public record ObjectiveChanged(WarId warId) implements DomainEvent {}
    /**
     * The final outcome of a war. winner and loser are null when no side won; chunksAnnexed is 0
     * or 1.
     */
    public record WarResolved(
            WarId warId,
            NationId attacker,
            NationId defender,
            NationId winner,
            NationId loser,
            WarModel model,
            int chunksAnnexed,
            WarEndReason reason) implements DomainEvent {}
}
