/*
 * Events following one chunk capture from start through progress to completion or interruption,
 * plus score updates; each names its war, and subscribers register per record class on the
 * DomainEventBus.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

/** Domain events for chunk captures and war score. */
public final class CaptureEvents {
    private CaptureEvents() {}

    /**
     * Lists capturer before defender, while ChunkCaptureDone puts the old owner before the
     * capturer.
     */
    public record ChunkCaptureStarted(WarId warId, ClaimKey chunk, NationId capturer, NationId defender) implements DomainEvent {}
    public record ChunkCaptureProgress(WarId warId, ClaimKey chunk, int ticks, int ticksRequired) implements DomainEvent {}
    /** Same (oldOwner, capturer) order as ClaimEvents.Captured. */
    public record ChunkCaptureDone(WarId warId, ClaimKey chunk, NationId oldOwner, NationId capturer) implements DomainEvent {}
    public record ChunkCaptureInterrupted(WarId warId, ClaimKey chunk, NationId capturer) implements DomainEvent {}
    /**
     * Carries both sides' scores together, so a handler needs no earlier event to show the
     * standing.
     */
    public record WarScoreChanged(WarId warId, int attackerScore, int defenderScore) implements DomainEvent {}
}
