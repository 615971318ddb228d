/*
 * Turns each RelationChanged event on the domain bus into a DiplomacyRecord in the history store,
 * saving both nations' current names and a wall-clock time in milliseconds, and then runs the
 * given onChange callback.
 */
package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;

public final class DiplomacyHistoryRecorder {
    private DiplomacyHistoryRecorder() {}

    public static void subscribe(DomainEventBus bus, DiplomacyHistoryStore history,
                                 NationDirectory nations, Runnable onChange) {
        bus.subscribe(DiplomacyEvents.RelationChanged.class, e -> {
            // Names are looked up when the event is handled, so the record keeps the name at that
            // moment. "?" is stored when the directory has no nation for that id.
            String fromName = nations.findById(e.from()).map(Nation::name).orElse("?");
            String toName = nations.findById(e.to()).map(Nation::name).orElse("?");
            history.add(new DiplomacyRecord(
                    e.from(), fromName, e.to(), toName,
                    e.oldState(), e.newState(), System.currentTimeMillis()));
            // Runs after history.add, so a callback that reads the store already sees the new
            // record.
            onChange.run();
        });
    }
}
