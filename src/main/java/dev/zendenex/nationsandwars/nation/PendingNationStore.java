package dev.zendenex.nationsandwars.nation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Holds nations that were founded but not yet committed, one per founder.
 * Not persisted.
 */
public final class PendingNationStore {

    /** A half-founded nation: the founder and the requested name. */
    public record Entry(UUID founder, String name) {
    }

    private final Map<UUID, Entry> byFounder = new LinkedHashMap<>();

    public void add(UUID founder, String name) {
        // One entry per founder: a new call replaces the previous name but keeps the founder's
        // original iteration position.
        byFounder.put(founder, new Entry(founder, name));
    }

    public Optional<Entry> forFounder(UUID founder) {
        return Optional.ofNullable(byFounder.get(founder));
    }

    public boolean remove(UUID founder) {
        return byFounder.remove(founder) != null;
    }

    public boolean hasPending(UUID founder) {
        return byFounder.containsKey(founder);
    }

    public Collection<Entry> all() {
        // This is a live read-only view, so later add or remove calls show through it.
        return Collections.unmodifiableCollection(byFounder.values());
    }

    public void clear() {
        byFounder.clear();
    }
}
