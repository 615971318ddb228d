package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

/**
 * In-memory registry of every live {@link WarSession}, keyed by {@link WarId} in insertion order.
 * Answers "pending/active war between A and B?" by scanning the registered sessions.
 */
public final class WarRegistry {

    /**
     * Insertion order makes the lookups below return the earliest-registered matching war.
     */
    private final Map<WarId, WarSession> byId = new LinkedHashMap<>();

    public void add(WarSession session) {
        // Adding a session whose id is already present replaces it but keeps the original position
        // in the order.
        byId.put(session.id(), session);
    }

    public void remove(WarId id) {
        byId.remove(id);
    }

    public Optional<WarSession> findById(WarId id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** War awaiting staff approval between two nations. */
    public Optional<WarSession> pendingWarBetween(NationId a, NationId b) {
        for (WarSession session : byId.values()) {
            // isAtWarWith matches both directions, so (A, B) and (B, A) find the same war.
            if (session.phase() == WarPhase.PENDING_APPROVAL && session.isAtWarWith(a, b)) {
                return Optional.of(session);
            }
        }
        return Optional.empty();
    }

    public List<WarSession> allPending() {
        List<WarSession> result = new ArrayList<>();
        for (WarSession s : byId.values()) {
            if (s.phase() == WarPhase.PENDING_APPROVAL) {
                result.add(s);
            }
        }
        return result;
    }

    /** Returns the active war between two nations (either direction), if any. */
    public Optional<WarSession> activeWarBetween(NationId a, NationId b) {
        for (WarSession session : byId.values()) {
            if (session.phase().isOngoing() && session.isAtWarWith(a, b)) {
                return Optional.of(session);
            }
        }
        return Optional.empty();
    }

    public boolean areAtWar(NationId a, NationId b) {
        return activeWarBetween(a, b).isPresent();
    }

    public List<WarSession> allActive() {
        List<WarSession> result = new ArrayList<>();
        for (WarSession s : byId.values()) {
            if (s.phase().isOngoing()) {
                result.add(s);
            }
        }
        return result;
    }

    public Collection<WarSession> all() {
        // This is a read-only view of the live map, so it reflects later add/remove calls.
        // Changing the registry while iterating it can throw ConcurrentModificationException.
        return Collections.unmodifiableCollection(byId.values());
    }

    /** Drop every war (pending + active). */
    public void clear() {
        byId.clear();
    }

    /**
     * Prune wars where either belligerent no longer exists according to {@code nationExists}.
     * Returns the count pruned.
     */
    public int pruneOrphans(Predicate<NationId> nationExists) {
        int before = byId.size();
        // Removing through the values view deletes the map entries. A war goes if either side is
        // missing, whatever its phase.
        byId.values().removeIf(w -> !nationExists.test(w.attacker()) || !nationExists.test(w.defender()));
        return before - byId.size();
    }
}
