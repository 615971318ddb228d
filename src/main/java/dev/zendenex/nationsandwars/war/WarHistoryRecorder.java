package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;

/**
 * Builds the {@link WarHistoryStore} by subscribing to {@link WarEvents.WarResolved} on the
 * {@link DomainEventBus}: each resolved war is mapped to a {@link WarRecord} and appended, then
 * {@code onChange} is run.
 */
public final class WarHistoryRecorder {

    private WarHistoryRecorder() {}

    public static void subscribe(DomainEventBus bus, WarHistoryStore history,
                                 NationDirectory nations, Runnable onChange) {
        bus.subscribe(WarEvents.WarResolved.class, e -> {
            // "?" is used when the nation is not in the directory. Names are copied at resolution
            // time, so later renames do not change the record.
            String attName = nations.findById(e.attacker()).map(Nation::name).orElse("?");
            String defName = nations.findById(e.defender()).map(Nation::name).orElse("?");
            history.add(new WarRecord(
                    e.warId(), e.attacker(), attName, e.defender(), defName,
                    e.winner(), e.loser(), e.model(), e.reason(), e.chunksAnnexed(),
                    System.currentTimeMillis()));
            // This runs only after the record is in the store, so it sees the new entry.
            onChange.run();
        });
    }
}
