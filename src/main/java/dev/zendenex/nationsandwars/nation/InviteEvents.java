/*
 * Records naming the invited player by UUID and the target nation, published on the
 * DomainEventBus; dispatch matches exact class, so subscribers register once per record type.
 */
package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEvent;

import java.util.UUID;

/** Domain events for nation invitations. */
public final class InviteEvents {
    private InviteEvents() {}

    public record Invited(UUID playerId, NationId nation) implements DomainEvent {}
    public record InviteAccepted(UUID playerId, NationId nation) implements DomainEvent {}
    public record InviteDeclined(UUID playerId, NationId nation) implements DomainEvent {}
}
