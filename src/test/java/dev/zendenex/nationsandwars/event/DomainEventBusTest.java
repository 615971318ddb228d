/*
 * Fixes the dispatch rules of DomainEventBusImpl. For each event, subscribers of its exact class
 * run in subscription order before the subscribeAny handlers, a subscriber for a supertype gets
 * nothing, and a throwing handler does not stop the rest. An event published from inside a handler
 * is dispatched at once, before the next event in a publishAll list.
 */
package dev.zendenex.nationsandwars.event;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimEvents;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Dispatch rules every subscriber of the domain bus rests on. */
class DomainEventBusTest {

    private final DomainEventBusImpl bus = new DomainEventBusImpl();
    private final List<String> log = new ArrayList<>();
    private final ClaimKey key = ClaimKey.of("minecraft:overworld", 0, 0);
    private final NationId rome = NationId.random(), sparta = NationId.random();

    @Test
    void typedSubscribersGetTheirExactClassFirstAndAThrowingOneStopsNobody() {
        bus.subscribeAny(e -> log.add("any " + e.getClass().getSimpleName()));
        // This handler throws first; the next Claimed handler must still run.
        bus.subscribe(ClaimEvents.Claimed.class, e -> { throw new IllegalStateException("boom"); });
        bus.subscribe(ClaimEvents.Claimed.class, e -> log.add("claimed " + e.nationId().equals(rome)));
        // Matching is on the event's exact class, so a DomainEvent subscriber never fires and
        // "supertype" stays out of the log.
        bus.subscribe(DomainEvent.class, e -> log.add("supertype"));

        bus.publishAll(List.of(new ClaimEvents.Claimed(key, rome), new ClaimEvents.Unclaimed(key, rome)));
        // Unclaimed has no typed subscriber, so only the any handler logs it.
        assertEquals(List.of("claimed true", "any Claimed", "any Unclaimed"), log);
    }

    @Test
    void eventsPublishedByAHandlerRunBeforeTheNextEventInTheList() {
        bus.subscribe(ClaimEvents.Claimed.class, e -> {
            log.add("claimed");
            // The nested Captured is dispatched right away, so "captured" lands between "claimed"
            // and "unclaimed".
            bus.publish(new ClaimEvents.Captured(key, e.nationId(), sparta));
            // A subscriber added during a dispatch does not see the event being dispatched.
            bus.subscribe(ClaimEvents.Claimed.class, e2 -> log.add("late"));
        });
        bus.subscribe(ClaimEvents.Captured.class, e -> log.add("captured"));
        bus.subscribe(ClaimEvents.Unclaimed.class, e -> log.add("unclaimed"));

        bus.publishAll(List.of(new ClaimEvents.Claimed(key, rome), new ClaimEvents.Unclaimed(key, rome)));
        // "late" is missing: the subscriber added during the Claimed dispatch did not receive it.
        assertEquals(List.of("claimed", "captured", "unclaimed"), log);
    }
}
