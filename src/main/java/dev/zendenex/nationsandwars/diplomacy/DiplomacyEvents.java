package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.NationId;

/** Domain events for relations between nations. */
public final class DiplomacyEvents {
    /**
     * Holder for event records only; never instantiated.
     */
    private DiplomacyEvents() {}

    public record AllyRequestSent(NationId from, NationId to) implements DomainEvent {}
    /** from is the requester, to the nation that accepted. */
    public record AllyRequestAccepted(NationId from, NationId to) implements DomainEvent {}
    /** from is the requester, to the nation that declined. */
    public record AllyRequestDeclined(NationId from, NationId to) implements DomainEvent {}
    public record RelationChanged(
            NationId from,
            NationId to,
            RelationState oldState,
            RelationState newState) implements DomainEvent {}
}
