package dev.zendenex.nationsandwars.nation;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Holds per-nation pending banner pixels: only one proposal per nation at
 * a time (a fresh submission overwrites the previous pending one).
 *
 * <p>Not persisted: held in memory only.
 */
public final class PendingBannerStore {

    /**
     * A submitted banner. {@code pixels} is a defensive clone of the
     * submitted pixel array.
     */
    public record Entry(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
        public Entry {
            // Copies on construction, so later changes to the caller's array do not reach the
            // entry. A null array throws NullPointerException.
            pixels = pixels.clone();
        }

        /** Defensive accessor — exposes a fresh clone of the stored pixels. */
        @Override
        public int[] pixels() {
            // Every call allocates a new copy. Note that the record's generated equals compares
            // the array by reference, so two entries with identical pixels are not equal.
            return pixels.clone();
        }
    }

    /** nation id -> its single pending banner candidate. */
    private final Map<UUID, Entry> byNation = new LinkedHashMap<>();

    /** Adds (or overwrites) the pending banner for {@code nationId}. */
    public void add(UUID nationId, UUID submitter, int[] pixels, int nationColor) {
        // Re-putting an existing key keeps that nation's original position in LinkedHashMap
        // iteration order.
        byNation.put(nationId, new Entry(nationId, submitter, pixels, nationColor));
    }

    /** @return the pending banner for {@code nationId}, if any. */
    public Optional<Entry> forNation(UUID nationId) {
        return Optional.ofNullable(byNation.get(nationId));
    }

    /** Withdraws the pending banner for {@code nationId}. True iff one was pending. */
    public boolean remove(UUID nationId) {
        return byNation.remove(nationId) != null;
    }

    /** @return whether a banner for {@code nationId} is awaiting approval. */
    public boolean hasPending(UUID nationId) {
        return byNation.containsKey(nationId);
    }

    /** @return every pending banner (read-only). */
    public Collection<Entry> all() {
        // This is a live read-only view: later add or remove calls show through it.
        return Collections.unmodifiableCollection(byNation.values());
    }

    /** Drops all pending banners. */
    public void clear() {
        byNation.clear();
    }
}
