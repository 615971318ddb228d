package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEvent;

import java.util.UUID;

/** Domain events for players applying to join a nation. */
public final class JoinRequestEvents {
    /**
     * Holder for event records only; never instantiated.
     */
    private JoinRequestEvents() {}

    public record Applied(UUID playerId, NationId nation) implements DomainEvent {}

    /** An application left the queue: recruited, rejected, or withdrawn by the applicant. */
    public record Resolved(UUID playerId, NationId nation, Outcome outcome) implements DomainEvent {
        public enum Outcome { ACCEPTED, REJECTED, WITHDRAWN }
    }
}
