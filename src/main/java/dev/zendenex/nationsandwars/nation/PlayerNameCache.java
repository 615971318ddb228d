package dev.zendenex.nationsandwars.nation;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * In-memory cache of player UUID to last-known username, so that an offline
 * player can still be shown by name instead of a raw UUID.
 *
 * <p>Best-effort only. Consumers must treat a missing entry as unknown.
 */
public final class PlayerNameCache {

    /** A name and the last-seen timestamp. */
    public record Entry(String name, long lastSeen) {
    }

    /**
     * HashMap, so the iteration order of entries() is unspecified.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    /**
     * Records a name for {@code id}. Always wins over a previous value.
     *
     * @return {@code true} if the cache meaningfully changed (new entry or
     *         different name/time), {@code false} if it was already correct
     *         or the input was rejected.
     */
    public boolean put(UUID id, String name, long lastSeen) {
        // Null ids and blank names are refused here. restore applies no such check.
        if (id == null || name == null || name.isBlank()) return false;
        // Overwrites even when lastSeen is older than the stored value.
        Entry prev = entries.put(id, new Entry(name, lastSeen));
        // Name comparison is case-sensitive, so a change of case alone reports true.
        return prev == null || !prev.name().equals(name) || prev.lastSeen() != lastSeen;
    }

    /** @return the cached name, or empty if unknown. */
    public Optional<String> get(UUID id) {
        Entry e = entries.get(id);
        return e == null ? Optional.empty() : Optional.of(e.name());
    }

    /** @return the cached entry, or empty. */
    public Optional<Entry> entry(UUID id) {
        return Optional.ofNullable(entries.get(id));
    }

    /** @return an unmodifiable view of the cache. */
    public Map<UUID, Entry> entries() {
        // This is a live view: later put, restore or clear calls show through it.
        return Collections.unmodifiableMap(entries);
    }

    /** Restores an entry from a persisted snapshot. Overwrites an existing entry. */
    public void restore(UUID id, String name, long lastSeen) {
        // Bypasses put's validation and change reporting. A null or blank name can be stored this
        // way.
        entries.put(id, new Entry(name, lastSeen));
    }

    /** Drops all cached entries. */
    public void clear() {
        entries.clear();
    }
}
