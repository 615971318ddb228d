/*
 * Decides whether two players count as friendly. They do when both belong to the same nation, or
 * when their two nations are allied in the DiplomacyStore.
 */
package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.Optional;
import java.util.UUID;

public final class FriendlyCheck {

    private FriendlyCheck() {}

    public static boolean areFriendly(UUID a, UUID b, NationDirectory nations, DiplomacyStore diplomacy) {
        Optional<NationId> nationA = nations.nationIdForPlayer(a);
        Optional<NationId> nationB = nations.nationIdForPlayer(b);
        // A player without a nation is never friendly, even when a and b are the same player.
        if (nationA.isEmpty() || nationB.isEmpty()) {
            return false;
        }
        NationId idA = nationA.get();
        NationId idB = nationB.get();
        // Players in the same nation are friendly without any relation lookup.
        if (idA.equals(idB)) {
            return true;
        }
        // Only ALLY counts; ENEMY and NEUTRAL both return false.
        return diplomacy.relation(idA, idB) == RelationState.ALLY;
    }
}
