/*
 * Holds nation relations and pending alliance requests. A relation is stored under an
 * order-independent RelationKey, and only non-neutral states are kept, so a missing entry means
 * NEUTRAL. Pending requests are directed, mapping each requester to the set of nations it asked.
 * Mutating methods return the DomainEvents they caused instead of publishing them, so the caller
 * must dispatch them. The usual flow is requestAlly followed by acceptAlly or declineAlly. The
 * restore methods rebuild state without any events.
 */
package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class DiplomacyStore {

    /**
     * Absence means NEUTRAL: setRelation and restore remove the key rather than store NEUTRAL.
     */
    private final Map<RelationKey, RelationState> relations = new HashMap<>();
    /**
     * Direction matters: A's request to B and B's request to A are separate entries. Sets can be
     * left empty after removals; pruneOrphans drops empty sets and pendingSnapshot skips them.
     */
    private final Map<NationId, Set<NationId>> pendingAllyRequests = new HashMap<>();

    public RelationState relation(NationId a, NationId b) {
        // Because the key is order-independent, relation(a, b) always equals relation(b, a).
        return relations.getOrDefault(RelationKey.of(a, b), RelationState.NEUTRAL);
    }

    public List<DomainEvent> requestAlly(NationId from, NationId to) {
        // Already allied returns no events and records nothing. A request in the opposite
        // direction is stored separately and is not treated as acceptance.
        if (relation(from, to) == RelationState.ALLY) return List.of();
        boolean added = pendingAllyRequests.computeIfAbsent(from, k -> new HashSet<>()).add(to);
        // A repeated request from the same nation to the same target adds nothing and yields no
        // event.
        if (!added) return List.of();
        return List.of(new DiplomacyEvents.AllyRequestSent(from, to));
    }

    public List<DomainEvent> acceptAlly(NationId accepter, NationId requester) {
        Set<NationId> pending = pendingAllyRequests.get(requester);
        // The accepter must be a target of the requester's outgoing set, otherwise this throws;
        // declineAlly returns no events in the same situation instead.
        if (pending == null || !pending.remove(accepter)) {
            throw new IllegalStateException("No pending ally request from " + requester);
        }
        // Also drops any opposite request (accepter to requester) so no stale request outlives the
        // alliance.
        clearPendingBetween(accepter, requester);
        // Yields AllyRequestAccepted followed by RelationChanged, e.g. ENEMY to ALLY gives both
        // events; setRelation omits RelationChanged only if the pair was already ALLY.
        return setRelation(accepter, requester, RelationState.ALLY,
                List.of(new DiplomacyEvents.AllyRequestAccepted(requester, accepter)));
    }

    public List<DomainEvent> declineAlly(NationId decliner, NationId requester) {
        Set<NationId> pending = pendingAllyRequests.get(requester);
        // Declining removes only the request and leaves the relation unchanged.
        if (pending == null || !pending.remove(decliner)) return List.of();
        return List.of(new DiplomacyEvents.AllyRequestDeclined(requester, decliner));
    }

    public List<DomainEvent> declareEnemy(NationId from, NationId to) {
        // Pending requests in both directions are dropped without an event of their own. If the
        // pair is already ENEMY, the result is empty.
        clearPendingBetween(from, to);
        return setRelation(from, to, RelationState.ENEMY, List.of());
    }

    private void clearPendingBetween(NationId a, NationId b) {
        Set<NationId> sa = pendingAllyRequests.get(a);
        if (sa != null) sa.remove(b);
        Set<NationId> sb = pendingAllyRequests.get(b);
        if (sb != null) sb.remove(a);
    }

    public List<DomainEvent> resetToNeutral(NationId a, NationId b) {
        // Removes the stored entry and returns no events when the pair is already neutral.
        return setRelation(a, b, RelationState.NEUTRAL, List.of());
    }

    /**
     * Purge every relation entry and any pending ally request that references {@code id}.
     */
    public List<DomainEvent> removeNation(NationId id) {
        List<DomainEvent> events = new ArrayList<>();
        Iterator<Map.Entry<RelationKey, RelationState>> rit = relations.entrySet().iterator();
        while (rit.hasNext()) {
            Map.Entry<RelationKey, RelationState> e = rit.next();
            RelationKey k = e.getKey();
            if (!k.involves(id)) continue;
            // Picks whichever side of the key is not id; the event reports id as from and the
            // other nation as to.
            NationId other = NationId.of(k.low().equals(id.value()) ? k.high() : k.low());
            events.add(new DiplomacyEvents.RelationChanged(id, other, e.getValue(), RelationState.NEUTRAL));
            // The entry is removed here directly through the iterator rather than via setRelation,
            // which would modify the map during iteration.
            rit.remove();
        }
        pendingAllyRequests.remove(id);
        // Drops id's own outgoing set and removes id from every other requester's set; those sets
        // may be left empty.
        pendingAllyRequests.values().forEach(s -> s.remove(id));
        return Collections.unmodifiableList(events);
    }

    /**
     * Drop entries whose nations no longer exist. Returns the number of entries removed.
     */
    public int pruneOrphans(Predicate<NationId> nationExists) {
        // Counts each relation entry removed and each pending target removed, e.g. one orphaned
        // relation plus a missing requester with 3 targets returns 4.
        int removed = 0;
        Iterator<RelationKey> rit = relations.keySet().iterator();
        while (rit.hasNext()) {
            RelationKey k = rit.next();
            // A relation is dropped if either side fails the predicate.
            if (!nationExists.test(NationId.of(k.low())) || !nationExists.test(NationId.of(k.high()))) {
                rit.remove();
                removed++;
            }
        }
        Iterator<Map.Entry<NationId, Set<NationId>>> pit = pendingAllyRequests.entrySet().iterator();
        while (pit.hasNext()) {
            Map.Entry<NationId, Set<NationId>> e = pit.next();
            if (!nationExists.test(e.getKey())) {
                // When the requester itself is gone, all its targets are counted before the whole
                // entry is removed.
                removed += e.getValue().size();
                pit.remove();
                continue;
            }
            int before = e.getValue().size();
            e.getValue().removeIf(to -> !nationExists.test(to));
            removed += before - e.getValue().size();
            // Requesters whose target set is now empty are removed, including sets that were
            // already empty.
            if (e.getValue().isEmpty()) pit.remove();
        }
        return removed;
    }

    public boolean hasPendingAllyRequest(NationId from, NationId to) {
        Set<NationId> s = pendingAllyRequests.get(from);
        return s != null && s.contains(to);
    }

    public Map<RelationKey, RelationState> snapshot() {
        // A read-only view of the live map, not a copy, so later changes show through it.
        return Collections.unmodifiableMap(relations);
    }

    /** All non-neutral relations involving {@code nation}, keyed by the other nation. */
    public Map<NationId, RelationState> relationsOf(NationId nation) {
        Map<NationId, RelationState> out = new HashMap<>();
        relations.forEach((k, v) -> {
            if (!k.involves(nation)) return;
            // Unlike snapshot, this builds a separate map; only stored (non-neutral) relations
            // appear in it.
            NationId other = NationId.of(k.low().equals(nation.value()) ? k.high() : k.low());
            out.put(other, v);
        });
        return Collections.unmodifiableMap(out);
    }

    /** Replay a restored relation; {@code state == NEUTRAL} clears the entry. Fires no events. */
    public void restore(NationId a, NationId b, RelationState state) {
        // Uses the same order-independent key as setRelation, so the argument order of a and b
        // does not matter.
        RelationKey key = RelationKey.of(a, b);
        if (state == RelationState.NEUTRAL) {
            relations.remove(key);
        } else {
            relations.put(key, state);
        }
    }

    public Set<NationId> pendingOutgoing(NationId from) {
        // Read-only view of the live set, so it reflects later requests and removals; an empty
        // Set.of() is returned when the nation has no outgoing set.
        return Collections.unmodifiableSet(pendingAllyRequests.getOrDefault(from, Set.of()));
    }

    public Set<NationId> pendingIncoming(NationId to) {
        // Scans every requester's set, so cost grows with the number of requesters.
        Set<NationId> result = new HashSet<>();
        pendingAllyRequests.forEach((from, targets) -> {
            if (targets.contains(to)) result.add(from);
        });
        return Collections.unmodifiableSet(result);
    }

    public List<NationId> incomingRequests(NationId to) {
        // Same contents as pendingIncoming, but returned as a plain, modifiable list in map
        // iteration order.
        List<NationId> result = new ArrayList<>();
        pendingAllyRequests.forEach((from, targets) -> {
            if (targets.contains(to)) result.add(from);
        });
        return result;
    }

    public Map<NationId, Set<NationId>> pendingSnapshot() {
        Map<NationId, Set<NationId>> copy = new HashMap<>();
        pendingAllyRequests.forEach((from, targets) -> {
            // Each set is copied with Set.copyOf, so the snapshot does not change later;
            // requesters with empty sets are left out.
            if (!targets.isEmpty()) copy.put(from, Set.copyOf(targets));
        });
        return Collections.unmodifiableMap(copy);
    }

    public void restorePendingRequest(NationId from, NationId to) {
        // Adds the request without checking the current relation and without producing an event;
        // duplicates are absorbed by the set.
        pendingAllyRequests.computeIfAbsent(from, k -> new HashSet<>()).add(to);
    }

    public void clear() {
        relations.clear();
        pendingAllyRequests.clear();
    }

    /**
     * Set relation and append a {@link DiplomacyEvents.RelationChanged} to {@code extra}.
     * If the relation is already {@code newState}, only {@code extra} is returned.
     */
    private List<DomainEvent> setRelation(NationId a, NationId b, RelationState newState,
                                          List<DomainEvent> extra) {
        // When the state is unchanged, extra is returned as given; acceptAlly and the other
        // callers rely on this to avoid emitting a RelationChanged that changes nothing.
        RelationKey key = RelationKey.of(a, b);
        RelationState old = relations.getOrDefault(key, RelationState.NEUTRAL);
        if (old == newState) return extra;
        if (newState == RelationState.NEUTRAL) {
            relations.remove(key);
        } else {
            relations.put(key, newState);
        }
        // The result lists the extra events first and RelationChanged last.
        List<DomainEvent> events = new ArrayList<>(extra);
        events.add(new DiplomacyEvents.RelationChanged(a, b, old, newState));
        return Collections.unmodifiableList(events);
    }
}
