package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

/**
 * Bounded, in-memory FIFO of historical (resolved) wars. Not thread-safe.
 *
 * <p>Backed by an {@link ArrayDeque} (tail = newest); appending trims the oldest records past
 * {@link #MAX_ENTRIES}.</p>
 */
public final class WarHistoryStore {

    /** Cap on retained records; oldest trimmed first. */
    public static final int MAX_ENTRIES = 100;

    private final Deque<WarRecord> records = new ArrayDeque<>();

    /** Append a new resolved-war record. Trims the oldest past {@link #MAX_ENTRIES}. */
    public void add(WarRecord record) {
        // A null record is silently ignored.
        if (record == null) return;
        records.addLast(record); // tail = newest
        while (records.size() > MAX_ENTRIES) records.removeFirst();
    }

    /** Restores a persisted record verbatim. */
    public void restore(WarRecord record) {
        if (record == null) return;
        // Trimming works as in add(), so records should be restored oldest first to keep the tail
        // newest.
        records.addLast(record);
        while (records.size() > MAX_ENTRIES) records.removeFirst();
    }

    /** Most recent records, newest first. */
    public List<WarRecord> recent(int limit) {
        // A limit of 0 gives an empty list, and a negative limit makes the ArrayList constructor
        // throw IllegalArgumentException.
        List<WarRecord> out = new ArrayList<>(Math.min(limit, records.size()));
        Iterator<WarRecord> it = records.descendingIterator();
        while (it.hasNext() && out.size() < limit) out.add(it.next());
        return out;
    }

    /** Records involving {@code nation} as either side, newest first. */
    public List<WarRecord> involving(NationId nation) {
        List<WarRecord> out = new ArrayList<>();
        Iterator<WarRecord> it = records.descendingIterator();
        while (it.hasNext()) {
            WarRecord r = it.next();
            // nation must be non-null. A record's sides may be null because equals() is called on
            // nation.
            if (nation.equals(r.attacker()) || nation.equals(r.defender())) out.add(r);
        }
        return out;
    }

    /** All records, oldest first. */
    public List<WarRecord> all() {
        // This returns a copy, so callers cannot change the stored deque.
        return new ArrayList<>(records);
    }

    public int size() {
        return records.size();
    }

    /** Wipe all history. */
    public void clear() {
        records.clear();
    }
}
