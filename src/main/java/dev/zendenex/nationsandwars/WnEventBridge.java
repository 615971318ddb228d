/*
 * Subscribes one handler per domain event type on the given bus; each handler translates the
 * internal event into a public WnEvents record and fires it. Typed ids are unwrapped to UUIDs and
 * enums to their names. The war registry passed in supplies state that some events are not read
 * for: the final scores when a war resolves, and the attacker and defender when a score changes.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.api.WnEvents;
import dev.zendenex.nationsandwars.claim.ClaimEvents;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyEvents;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.war.CaptureEvents;
import dev.zendenex.nationsandwars.war.WarEvents;
import dev.zendenex.nationsandwars.war.WarRegistry;

/**
 * Converts domain events to the public {@link WnEvents} records for third-party subscribers.
 */
public final class WnEventBridge {
    /**
     * Only static use; no instances.
     */
    private WnEventBridge() {}

    /**
     * Handlers are added to the bus passed in, and the registry is captured for the lookups done
     * when events arrive.
     */
    public static void install(DomainEventBus bus, WarRegistry wars) {
        bus.subscribe(NationEvents.Created.class, e ->
                WnEvents.fire(new WnEvents.NationCreated(e.nationId().value(), e.name(), e.owner())));
        bus.subscribe(NationEvents.CreationPending.class, e ->
                WnEvents.fire(new WnEvents.NationCreationPending(e.founder(), e.name())));
        bus.subscribe(NationEvents.Disbanded.class, e ->
                WnEvents.fire(new WnEvents.NationDisbanded(e.nationId().value())));
        bus.subscribe(NationEvents.Renamed.class, e ->
                WnEvents.fire(new WnEvents.NationRenamed(
                        e.nationId().value(), e.oldName(), e.newName())));
        bus.subscribe(NationEvents.MemberAdded.class, e ->
                WnEvents.fire(new WnEvents.MemberJoined(e.nationId().value(), e.playerId())));
        bus.subscribe(NationEvents.MemberRemoved.class, e ->
                WnEvents.fire(new WnEvents.MemberLeft(e.nationId().value(), e.playerId())));
        bus.subscribe(WarEvents.PendingApproval.class, e ->
                WnEvents.fire(new WnEvents.WarPendingApproval(
                        e.warId().value(), e.attacker().value(), e.defender().value(), e.model().name())));
        bus.subscribe(WarEvents.Declared.class, e ->
                WnEvents.fire(new WnEvents.WarStarted(
                        e.warId().value(), e.attacker().value(), e.defender().value(), e.model().name())));
        // A resolved war fires two public events, WarEnded and then WarResolved. Both scores come
        // from the registry session; if the registry has no session for the war id, each defaults
        // to 0, so subscribers see a 0 to 0 result. A null winner or loser passes through as null.
        bus.subscribe(WarEvents.WarResolved.class, e -> {
            int attScore = wars.findById(e.warId()).map(s -> s.score().attackerScore()).orElse(0);
            int defScore = wars.findById(e.warId()).map(s -> s.score().defenderScore()).orElse(0);
            WnEvents.fire(new WnEvents.WarEnded(
                    e.warId().value(), e.attacker().value(), e.defender().value(),
                    e.winner() == null ? null : e.winner().value(), e.model().name()));
            WnEvents.fire(new WnEvents.WarResolved(
                    e.warId().value(), e.attacker().value(), e.defender().value(),
                    e.winner() == null ? null : e.winner().value(),
                    e.loser()  == null ? null : e.loser().value(),
                    attScore, defScore, e.chunksAnnexed(), e.model().name(), e.reason().name()));
        });
        // Capture events are forwarded only while the registry still holds the war's session;
        // otherwise they are dropped without firing anything.
        bus.subscribe(CaptureEvents.ChunkCaptureStarted.class, e ->
                wars.findById(e.warId()).ifPresent(s -> WnEvents.fire(
                        new WnEvents.ChunkCaptureStarted(
                                e.warId().value(), e.capturer().value(), e.defender().value(),
                                e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ()))));
        bus.subscribe(CaptureEvents.ChunkCaptureInterrupted.class, e ->
                wars.findById(e.warId()).ifPresent(s -> WnEvents.fire(
                        new WnEvents.ChunkCaptureInterrupted(
                                e.warId().value(), e.capturer().value(),
                                e.chunk().dimension(), e.chunk().chunkX(), e.chunk().chunkZ()))));
        // Attacker and defender are taken from the registry session, not from the event; the
        // scores come from the event.
        bus.subscribe(CaptureEvents.WarScoreChanged.class, e ->
                wars.findById(e.warId()).ifPresent(s -> WnEvents.fire(
                        new WnEvents.WarScoreChanged(
                                e.warId().value(),
                                s.attacker().value(), s.defender().value(),
                                e.attackerScore(), e.defenderScore()))));
        // Claiming, unclaiming and capture all map to the same ClaimChanged record, whose last
        // field is the chunk's new owner UUID; an unclaim passes null there.
        bus.subscribe(ClaimEvents.Claimed.class, e ->
                WnEvents.fire(new WnEvents.ClaimChanged(
                        e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), e.nationId().value())));
        bus.subscribe(ClaimEvents.Unclaimed.class, e ->
                WnEvents.fire(new WnEvents.ClaimChanged(
                        e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), null)));
        bus.subscribe(ClaimEvents.Captured.class, e ->
                WnEvents.fire(new WnEvents.ClaimChanged(
                        e.key().dimension(), e.key().chunkX(), e.key().chunkZ(), e.capturer().value())));
        // Keeps the direction as given (from, then to), with the new state by enum name.
        bus.subscribe(DiplomacyEvents.RelationChanged.class, e ->
                WnEvents.fire(new WnEvents.RelationChanged(e.from().value(), e.to().value(), e.newState().name())));
        // The banner's pixel data and nation colour are handed to the public event for
        // subscribers.
        bus.subscribe(NationEvents.BannerPending.class, e ->
                WnEvents.fire(new WnEvents.BannerPending(e.nationId().value(), e.submitter(), e.pixels(), e.nationColor())));
    }
}
