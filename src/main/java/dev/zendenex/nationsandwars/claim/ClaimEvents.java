/*
 * Event records returned by ClaimStore's claim, unclaim, unclaimAll and capture methods, one for
 * each chunk whose owner changed.
 */
package dev.zendenex.nationsandwars.claim;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.NationId;

/**
 * Events emitted by claim state changes.
 */
public final class ClaimEvents {

    private ClaimEvents() {}

    public record Claimed(ClaimKey key, NationId nationId) implements DomainEvent {}

    public record Unclaimed(ClaimKey key, NationId oldOwner) implements DomainEvent {}

    /**
     * ClaimStore.capture returns this only for a chunk taken from another nation; capturing an
     * unowned chunk returns Claimed instead.
     */
    public record Captured(ClaimKey key, NationId oldOwner, NationId capturer) implements DomainEvent {}
}
