package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEventBus;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.List;
import java.util.function.ToIntBiFunction;

/**
 * Tick-side orchestration for active wars.
 *
 * <p>For each active war:
 *   1. Tick the war's timers (start, auto-end) and publish the resulting events.
 *   2. Drive the frontline engine and publish its events.
 *   3. Remove the war from the registry once it has ended.
 */
public final class WarTickService {

    private final LiveFrontlineEngine frontline;

    public WarTickService(LiveFrontlineEngine frontline) {
        this.frontline = frontline;
    }

    /**
     * @param headcount per-chunk, per-nation headcount passed to the frontline engine
     */
    public void tick(WarRegistry registry, DomainEventBus bus, WnGameplayConfig config,
                     ToIntBiFunction<ClaimKey, NationId> headcount) {
        // allActive builds a fresh list, so removing ended wars inside the loop does not disturb
        // iteration.
        List<WarSession> active = registry.allActive();
        for (WarSession session : active) {
            bus.publishAll(session.tick(config));

            // The frontline still ticks on the tick the war ends; it sees the ENDED session.
            bus.publishAll(frontline.tick(session, config, headcount));

            // Removal comes after both publishes, so subscribers get every event of the final tick
            // first.
            if (session.phase() == WarPhase.ENDED) {
                registry.remove(session.id());
            }
        }
    }
}
