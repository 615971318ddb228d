package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.List;
import java.util.Optional;

/**
 * Pure war-objective logic driven by a block placement/break: registering a placed block's chunk as an
 * {@link dev.zendenex.nationsandwars.war.WarModel#OBJECTIVES} war objective, and removing the objective
 * when the block is broken. This class only mutates the injected stores and returns the domain events
 * the caller dispatches.
 */
public final class ObjectiveBlockService {

    /**
     * A block was placed on {@code chunk} by {@code placerNation}: register it as an objective of
     * their active OBJECTIVES war, owned by the chunk's current owner (or the war's defender if the
     * chunk is unclaimed). Returns the objective-changed event, or empty if there is no active
     * objectives war for that nation or the chunk is already an objective.
     */
    public List<DomainEvent> onPlaced(WarRegistry wars, ClaimStore claims,
                                      NationId placerNation, ClaimKey chunk) {
        // Only the first active OBJECTIVES war involving the placer is used, and which one that is
        // depends on allActive() order.
        Optional<WarSession> war = activeObjectiveWar(wars, placerNation);
        // A second block in a chunk that is already an objective changes nothing. There is one
        // objective per chunk per war.
        if (war.isEmpty() || war.get().hasObjective(chunk)) return List.of();
        // An unclaimed chunk goes to the defender. A chunk owned by a third nation keeps that
        // owner, and the engine then treats the attacker as its enemy.
        NationId owner = claims.owner(chunk).orElse(war.get().defender());
        war.get().addObjective(chunk, owner);
        return List.of(new WarEvents.ObjectiveChanged(war.get().id()));
    }

    /**
     * A block was broken on {@code chunk} by {@code breakerNation}: if it is an objective of an active
     * war involving that nation, remove it and return the objective-changed event. Returns empty when
     * no matching war objective exists.
     */
    public List<DomainEvent> onBroken(WarRegistry wars, NationId breakerNation, ClaimKey chunk) {
        // Unlike onPlaced, this checks active wars of any model, lets either side remove the
        // objective, and stops at the first matching war.
        for (WarSession w : wars.allActive()) {
            if (w.involves(breakerNation) && w.hasObjective(chunk)) {
                w.removeObjective(chunk);
                return List.of(new WarEvents.ObjectiveChanged(w.id()));
            }
        }
        return List.of();
    }

    private static Optional<WarSession> activeObjectiveWar(WarRegistry wars, NationId nation) {
        return wars.allActive().stream()
                .filter(w -> w.involves(nation) && w.model() == WarModel.OBJECTIVES)
                .findFirst();
    }
}
