/*
 * Identifies an unordered pair of nations by storing their two UUIDs in sorted order, so the key
 * for (a, b) equals the key for (b, a) and works as one map key for the pair.
 */
package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.nation.NationId;

import java.util.UUID;

public record RelationKey(UUID low, UUID high) {

    public static RelationKey of(NationId a, NationId b) {
        UUID u1 = a.value();
        UUID u2 = b.value();
        // compareTo chooses which UUID is low; if both ids are equal, low and high hold the same
        // UUID.
        return u1.compareTo(u2) <= 0 ? new RelationKey(u1, u2) : new RelationKey(u2, u1);
    }

    public boolean involves(NationId id) {
        // True when id matches either side; the order of the sorted pair is irrelevant here.
        return low.equals(id.value()) || high.equals(id.value());
    }
}
