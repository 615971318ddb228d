package dev.zendenex.nationsandwars.nation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class JoinRequestStore {
    /** nation -> set of player UUIDs waiting for approval. */
    private final Map<NationId, Set<UUID>> byNation = new HashMap<>();

    /** Returns true when newly added (false = already had a request). */
    public boolean add(NationId nation, UUID player) {
        return byNation.computeIfAbsent(nation, k -> new HashSet<>()).add(player);
    }

    /** Restores a request without reporting whether it was new. */
    public void restore(NationId nation, UUID player) {
        byNation.computeIfAbsent(nation, k -> new HashSet<>()).add(player);
    }

    /** Returns true when the request existed and was removed. */
    public boolean remove(NationId nation, UUID player) {
        Set<UUID> s = byNation.get(nation);
        if (s == null) {
            return false;
        }
        boolean removed = s.remove(player);
        if (s.isEmpty()) {
            byNation.remove(nation);
        }
        return removed;
    }

    public boolean has(NationId nation, UUID player) {
        Set<UUID> s = byNation.get(nation);
        return s != null && s.contains(player);
    }

    /** All pending applicants for a nation (may be empty). */
    public Set<UUID> applicants(NationId nation) {
        Set<UUID> s = byNation.get(nation);
        // Returns a copy, so callers cannot change the stored requests. With none pending, the
        // returned set is immutable.
        return s == null ? Set.of() : new HashSet<>(s);
    }

    /** All nations a given player has a standing application to. */
    public List<NationId> applicationsOf(UUID player) {
        // The order of the result follows HashMap iteration and is unspecified.
        List<NationId> out = new ArrayList<>();
        byNation.forEach((nation, set) -> {
            if (set.contains(player)) {
                out.add(nation);
            }
        });
        return out;
    }

    /** Clears every request for a nation. */
    public void removeNation(NationId nation) {
        byNation.remove(nation);
    }

    /** Clears every request by a player. */
    public void removePlayer(UUID player) {
        byNation.values().forEach(s -> s.remove(player));
        // This runs after the removal pass so nations left with no applicants disappear from the
        // map.
        byNation.entrySet().removeIf(e -> e.getValue().isEmpty());
    }

    /**
     * Drops requests whose nation no longer exists and requests from players
     * who are already members of any nation. Returns the number of requests dropped.
     */
    public int pruneStale(Predicate<NationId> nationExists,
                          Predicate<UUID> playerInNation) {
        // A one-slot array lets the removeIf lambda update the count, since a captured local
        // variable cannot be reassigned.
        int[] removed = {0};
        byNation.entrySet().removeIf(e -> {
            if (!nationExists.test(e.getKey())) {
                // A vanished nation counts all its requests as dropped, including those from
                // players who are in a nation.
                removed[0] += e.getValue().size();
                return true;
            }
            int before = e.getValue().size();
            e.getValue().removeIf(playerInNation::test);
            removed[0] += before - e.getValue().size();
            // Dropping entries whose set became empty keeps the map holding only nations with
            // pending requests, as remove does.
            return e.getValue().isEmpty();
        });
        return removed[0];
    }

    /** Copy for persistence: nation -> applicant UUIDs. */
    public Map<NationId, Set<UUID>> snapshot() {
        Map<NationId, Set<UUID>> copy = new HashMap<>();
        byNation.forEach((nation, set) -> {
            if (!set.isEmpty()) {
                copy.put(nation, new HashSet<>(set));
            }
        });
        return copy;
    }

    /** Removes every request. */
    public void clear() {
        byNation.clear();
    }
}
