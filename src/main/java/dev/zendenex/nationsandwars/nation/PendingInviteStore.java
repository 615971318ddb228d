package dev.zendenex.nationsandwars.nation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Holds pending nation invites keyed by the target player's UUID. A player can
 * receive invites from multiple nations simultaneously; each invite stands on
 * its own and can be accepted or declined independently.
 *
 * <p>Not persisted. Cleanup happens via {@link #removeAll(UUID)},
 * {@link #removeForNation(NationId)}, or
 * {@link #pruneStale(Predicate, Predicate)} sweeps.
 */
public final class PendingInviteStore {

    /**
     * Holds no empty sets: remove, removeForNation and pruneStale delete a player's key once its
     * set empties, so hasAny only needs a null check.
     */
    private final Map<UUID, LinkedHashSet<NationId>> pending = new LinkedHashMap<>();

    /** Adds an invite from {@code nationId} to {@code playerId}. */
    public boolean add(UUID playerId, NationId nationId) {
        // Returns false for a duplicate invite. The LinkedHashSet keeps the first invite's
        // position, so oldest-first order is not disturbed.
        return pending.computeIfAbsent(playerId, k -> new LinkedHashSet<>()).add(nationId);
    }

    /** @return whether {@code playerId} holds an invite from {@code nationId}. */
    public boolean has(UUID playerId, NationId nationId) {
        Set<NationId> set = pending.get(playerId);
        return set != null && set.contains(nationId);
    }

    /** @return whether {@code playerId} holds any pending invites. */
    public boolean hasAny(UUID playerId) {
        Set<NationId> set = pending.get(playerId);
        return set != null && !set.isEmpty();
    }

    /** @return all nations {@code playerId} has pending invites from, oldest first. */
    public List<NationId> invitesFor(UUID playerId) {
        Set<NationId> set = pending.get(playerId);
        // Returns a copy, so the caller can modify the list without touching the store.
        return set == null ? List.of() : new ArrayList<>(set);
    }

    /** Removes a specific invite from {@code playerId}. */
    public boolean remove(UUID playerId, NationId nationId) {
        Set<NationId> set = pending.get(playerId);
        if (set != null && set.remove(nationId)) {
            if (set.isEmpty()) pending.remove(playerId);
            return true;
        }
        return false;
    }

    /** Removes every pending invite for {@code playerId}. */
    public void removeAll(UUID playerId) {
        pending.remove(playerId);
    }

    /** Drops every invite from {@code nationId} to any player. */
    public void removeForNation(NationId nationId) {
        pending.values().forEach(s -> s.remove(nationId));
        // Clears out sets emptied by the line above to keep the no-empty-set rule.
        pending.values().removeIf(Set::isEmpty);
    }

    /** @return a snapshot of every pending invite. */
    public Map<UUID, Set<NationId>> entries() {
        Map<UUID, Set<NationId>> out = new LinkedHashMap<>();
        for (Map.Entry<UUID, LinkedHashSet<NationId>> e : pending.entrySet()) {
            // Copies each set, so the snapshot does not change when the store changes later.
            out.put(e.getKey(), Collections.unmodifiableSet(new LinkedHashSet<>(e.getValue())));
        }
        return Collections.unmodifiableMap(out);
    }

    /**
     * Drops any invites whose source nation no longer exists, and any entry
     * whose target player is already in a nation. Callback-driven so the
     * store stays agnostic about how nations are looked up.
     *
     * @return count of removed invite entries.
     */
    public int pruneStale(Predicate<NationId> nationExists, Predicate<UUID> playerInNation) {
        int pruned = 0;
        Iterator<Map.Entry<UUID, LinkedHashSet<NationId>>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, LinkedHashSet<NationId>> e = it.next();
            // A player already in a nation loses every invite without nationExists being
            // consulted, and all of those invites are counted.
            if (playerInNation.test(e.getKey())) {
                pruned += e.getValue().size();
                // Removing through the iterator avoids ConcurrentModificationException during the
                // sweep.
                it.remove();
                continue;
            }
            int before = e.getValue().size();
            e.getValue().removeIf(nid -> !nationExists.test(nid));
            // The count is the number of invites removed, not the number of players.
            pruned += before - e.getValue().size();
            if (e.getValue().isEmpty()) it.remove();
        }
        return pruned;
    }

    /** Drops all pending invites. */
    public void clear() {
        pending.clear();
    }
}
