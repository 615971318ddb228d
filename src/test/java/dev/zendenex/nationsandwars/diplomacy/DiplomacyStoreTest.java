/*
 * Tests DiplomacyStore on its own, without a server. Each changing call returns the domain events
 * it caused instead of publishing them, and a test passes them to a bus only when it needs the
 * history recorder. Nations are added to a NationDirectory so FriendlyCheck and the recorder can
 * resolve leaders and names. Relations read the same from both sides, while ally requests have a
 * direction.
 */
package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.event.DomainEventBusImpl;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Relation changes between nations and the history they leave. */
class DiplomacyStoreTest {

    private final DiplomacyStore store = new DiplomacyStore();
    private final NationDirectory nations = new NationDirectory();
    private final UUID romeLeader = UUID.randomUUID(), spartaLeader = UUID.randomUUID();
    /**
     * Field initialisers run in order, so nations and both leader ids exist before nation() uses
     * them.
     */
    private final NationId rome = nation("Rome", romeLeader), sparta = nation("Sparta", spartaLeader);
    /**
     * athens is an id only; it has no Nation in the directory.
     */
    private final NationId athens = NationId.random();

    private NationId nation(String name, UUID leader) {
        NationId id = NationId.random();
        Nation.create(nations, id, name, leader);
        return id;
    }

    @Test
    void acceptedAllianceRequestMakesAlliesAndRecordsTheChange() {
        DomainEventBusImpl bus = new DomainEventBusImpl();
        DiplomacyHistoryStore history = new DiplomacyHistoryStore();
        // A one-element array so the lambda can count the recorder's calls.
        int[] changes = {0};
        DiplomacyHistoryRecorder.subscribe(bus, history, nations, () -> changes[0]++);

        assertEquals(List.of(new DiplomacyEvents.AllyRequestSent(rome, sparta)), store.requestAlly(rome, sparta));
        // Repeating a pending request returns no events.
        assertTrue(store.requestAlly(rome, sparta).isEmpty(), "a duplicate request is ignored");
        assertTrue(store.hasPendingAllyRequest(rome, sparta));
        // Acceptance is called as acceptAlly(receiver, requester); rome accepting its own request
        // throws.
        assertThrows(IllegalStateException.class, () -> store.acceptAlly(rome, sparta), "wrong direction");

        // The accepting call yields the acceptance and then one relation change, with sparta, the
        // accepting side, as from.
        List<DomainEvent> events = store.acceptAlly(sparta, rome);
        assertEquals(List.of(new DiplomacyEvents.AllyRequestAccepted(rome, sparta),
                new DiplomacyEvents.RelationChanged(sparta, rome, RelationState.NEUTRAL, RelationState.ALLY)), events);
        // The store has already changed; publishing only feeds the recorder and the counter.
        bus.publishAll(events);
        assertEquals(RelationState.ALLY, store.relation(rome, sparta));
        assertEquals(RelationState.ALLY, store.relation(sparta, rome));
        assertFalse(store.hasPendingAllyRequest(rome, sparta));
        // Once allied, a request in either direction yields nothing.
        assertTrue(store.requestAlly(sparta, rome).isEmpty(), "allies need no request");

        // The record takes its names from the directory, from Sparta to Rome as in the relation
        // change.
        DiplomacyRecord r = history.recent(1).get(0);
        assertEquals("Sparta", r.fromName());
        assertEquals("Rome", r.toName());
        assertEquals(RelationState.ALLY, r.newState());
        // Two events were published but the callback ran once, for the relation change.
        assertEquals(1, changes[0]);
    }

    @Test
    void declineIsSilentWithoutARequest() {
        assertTrue(store.declineAlly(sparta, rome).isEmpty());
        store.requestAlly(rome, sparta);
        assertEquals(List.of(new DiplomacyEvents.AllyRequestDeclined(rome, sparta)), store.declineAlly(sparta, rome));
        assertEquals(RelationState.NEUTRAL, store.relation(rome, sparta));
    }

    @Test
    void enemyDeclarationDropsPendingRequestsAndNeutralIsNeverStored() {
        store.requestAlly(rome, sparta);
        store.requestAlly(sparta, rome);
        // Becoming enemies yields one change and drops both pending requests.
        assertEquals(List.of(new DiplomacyEvents.RelationChanged(rome, sparta, RelationState.NEUTRAL, RelationState.ENEMY)),
                store.declareEnemy(rome, sparta));
        assertTrue(store.pendingSnapshot().isEmpty());
        // Relations read the same from both sides, so sparta is already Rome's enemy and nothing
        // changes.
        assertTrue(store.declareEnemy(sparta, rome).isEmpty(), "no change, no event");

        assertEquals(RelationState.ENEMY, store.resetToNeutral(sparta, rome).stream()
                .map(e -> ((DiplomacyEvents.RelationChanged) e).oldState()).findFirst().orElseThrow());
        // Resetting to NEUTRAL leaves no stored entry, and a second reset yields no event.
        assertTrue(store.snapshot().isEmpty());
        assertTrue(store.resetToNeutral(sparta, rome).isEmpty());
    }

    @Test
    void removedNationLeavesEveryRelationAsNeutral() {
        store.declareEnemy(rome, sparta);
        store.requestAlly(athens, rome);
        // Here athens and rome are allies while athens's request to rome is still pending.
        store.restore(athens, rome, RelationState.ALLY);

        // Two changes: the enmity with sparta and the alliance with athens; the pending request
        // goes without an event.
        List<DomainEvent> events = store.removeNation(rome);
        assertEquals(2, events.size());
        for (DomainEvent e : events) {
            DiplomacyEvents.RelationChanged c = (DiplomacyEvents.RelationChanged) e;
            assertEquals(rome, c.from());
            assertEquals(RelationState.NEUTRAL, c.newState());
        }
        assertTrue(store.relationsOf(sparta).isEmpty());
        // athens's request to rome was removed along with rome's relations.
        assertTrue(store.pendingIncoming(rome).isEmpty());
    }

    @Test
    void onlyAlliesAndFellowMembersAreFriendly() {
        UUID stranger = UUID.randomUUID();
        assertFalse(FriendlyCheck.areFriendly(romeLeader, spartaLeader, nations, store));
        store.declareEnemy(rome, sparta);
        assertFalse(FriendlyCheck.areFriendly(romeLeader, spartaLeader, nations, store));
        store.resetToNeutral(rome, sparta);
        store.requestAlly(rome, sparta);
        store.acceptAlly(sparta, rome);
        assertTrue(FriendlyCheck.areFriendly(romeLeader, spartaLeader, nations, store));
        // Two members of the same nation count as friendly.
        assertTrue(FriendlyCheck.areFriendly(romeLeader, romeLeader, nations, store));
        // A player in no nation is not friendly, even with themselves.
        assertFalse(FriendlyCheck.areFriendly(stranger, stranger, nations, store));
    }
}
