/*
 * Keeps a bounded, in-memory log of diplomacy records, oldest at the head and newest at the tail.
 * add and restore both append and then drop from the head until at most MAX_ENTRIES remain. recent
 * and involving return newest first, while all returns oldest first.
 */
package dev.zendenex.nationsandwars.diplomacy;

import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public final class DiplomacyHistoryStore {

    /**
     * Size cap: the 101st append evicts the oldest record.
     */
    public static final int MAX_ENTRIES = 100;

    private final Deque<DiplomacyRecord> records = new ArrayDeque<>();

    public void add(DiplomacyRecord record) {
        // Null records are silently ignored rather than stored.
        if (record == null) return;
        records.addLast(record);
        while (records.size() > MAX_ENTRIES) records.removeFirst();
    }

    /** Re-adds a previously persisted record. */
    public void restore(DiplomacyRecord record) {
        // Trims in the same way as add. If more than 100 records are restored, only the last 100
        // passed in survive, so restore them oldest first.
        if (record == null) return;
        records.addLast(record);
        while (records.size() > MAX_ENTRIES) records.removeFirst();
    }

    public List<DiplomacyRecord> recent(int limit) {
        // limit must not be negative: a negative value makes the ArrayList capacity negative, and
        // the constructor throws. A limit of 0 returns an empty list.
        List<DiplomacyRecord> out = new ArrayList<>(Math.min(limit, records.size()));
        Iterator<DiplomacyRecord> it = records.descendingIterator();
        while (it.hasNext() && out.size() < limit) out.add(it.next());
        return out;
    }

    /**
     * Returns every matching record, newest first, with no limit. nation must be non-null because
     * equals is called on it.
     */
    public List<DiplomacyRecord> involving(NationId nation) {
        List<DiplomacyRecord> out = new ArrayList<>();
        Iterator<DiplomacyRecord> it = records.descendingIterator();
        while (it.hasNext()) {
            DiplomacyRecord r = it.next();
            // A record matches if the nation is on either side, so an entry from A to B is listed
            // for both A and B.
            if (!nation.equals(r.from()) && !nation.equals(r.to())) {
                continue;
            }
            out.add(r);
        }
        return out;
    }

    public List<DiplomacyRecord> all() {
        // A copy in insertion order, oldest first, which is the reverse of recent and involving.
        return new ArrayList<>(records);
    }

    public int size() {
        return records.size();
    }

    public void clear() {
        records.clear();
    }
}
