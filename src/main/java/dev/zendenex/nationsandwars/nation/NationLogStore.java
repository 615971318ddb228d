package dev.zendenex.nationsandwars.nation;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

/**
 * In-memory store backing the per-nation activity log. Each nation gets
 * its own buffer capped at {@link #MAX_PER_NATION}. The outer map is a
 * {@link ConcurrentHashMap}; the inner deques are plain {@link ArrayDeque}s.
 */
public final class NationLogStore {

    /**
     * The cap is per nation; record and restore both trim to it.
     */
    public static final int MAX_PER_NATION = 50;

    private final Map<NationId, Deque<NationLogEntry>> logs = new ConcurrentHashMap<>();

    /** Appends an entry. No-op if the inputs are null/empty. */
    public void record(NationId nation, long timestamp, String message) {
        if (nation == null || message == null || message.isEmpty()) return;
        // The buffer is created on a nation's first entry.
        Deque<NationLogEntry> dq = logs.computeIfAbsent(nation, k -> new ArrayDeque<>());
        dq.addLast(new NationLogEntry(timestamp, message));
        // Enforce the cap by dropping the oldest.
        while (dq.size() > MAX_PER_NATION) {
            dq.removeFirst();
        }
    }

    /**
     * Restores a pre-existing entry (e.g. from persistence), keeping the
     * {@link #MAX_PER_NATION} cap by dropping the oldest.
     */
    public void restore(NationId nation, NationLogEntry entry) {
        if (nation == null || entry == null) return;
        Deque<NationLogEntry> dq = logs.computeIfAbsent(nation, k -> new ArrayDeque<>());
        // Restore appends at the newest end, so entries must arrive oldest first. If more than 50
        // are restored, the last 50 given are kept.
        dq.addLast(entry);
        while (dq.size() > MAX_PER_NATION) {
            dq.removeFirst();
        }
    }

    /**
     * Returns up to {@code limit} most-recent entries, newest first.
     */
    public List<NationLogEntry> recent(NationId nation, int limit) {
        Deque<NationLogEntry> dq = logs.get(nation);
        if (dq == null) return List.of();
        // limit must be non-negative; a negative value makes the ArrayList constructor throw. A
        // limit of 0 returns an empty list.
        List<NationLogEntry> out = new ArrayList<>(Math.min(limit, dq.size()));
        // descendingIterator walks newest-to-oldest. The deque is kept trimmed
        // so we don't need secondary bounds checking here.
        Iterator<NationLogEntry> it = dq.descendingIterator();
        while (it.hasNext() && out.size() < limit) {
            out.add(it.next());
        }
        return out;
    }

    /**
     * Returns a snapshot of all entries oldest-first. Returned list is a
     * fresh (copied) instance so callers cannot mutate the store.
     */
    public List<NationLogEntry> all(NationId nation) {
        Deque<NationLogEntry> dq = logs.get(nation);
        return dq == null ? List.of() : new ArrayList<>(dq);
    }

    /** Read-only view of nations that currently have a log. */
    public Set<NationId> nations() {
        // The view is live: nations added or removed later show through.
        return Collections.unmodifiableSet(logs.keySet());
    }

    public int size(NationId nation) {
        Deque<NationLogEntry> dq = logs.get(nation);
        return dq == null ? 0 : dq.size();
    }

    /** Drops all history for a disbanded nation. */
    public void removeNation(NationId nation) {
        // An unknown nation is a no-op.
        logs.remove(nation);
    }

    /**
     * Removes any in-memory log for a nation that the predicate reports as
     * no longer existing. Returns the number of logs removed.
     */
    public int pruneOrphans(Predicate<NationId> nationExists) {
        List<NationId> orphans = new ArrayList<>();
        // Ids are collected first and removed afterwards. The return value counts the ids the
        // predicate rejected.
        for (NationId n : logs.keySet()) {
            if (!nationExists.test(n)) orphans.add(n);
        }
        orphans.forEach(logs::remove);
        return orphans.size();
    }

    public void clear() {
        logs.clear();
    }
}
