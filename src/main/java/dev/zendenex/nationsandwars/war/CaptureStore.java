package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Tracks ongoing chunk capture sequences. One entry per chunk being captured.
 * A chunk can only be under one capture at a time.
 */
public final class CaptureStore {

    /**
     * Keyed by chunk, so a second start() on the same chunk overwrites the first. This is what
     * enforces one capture per chunk.
     */
    private final Map<ClaimKey, CaptureProgress> ongoing = new HashMap<>();

    /** Start a new capture. Replaces any existing capture on this chunk. */
    public void start(ClaimKey chunk, NationId capturer, int ticksRequired) {
        ongoing.put(chunk, new CaptureProgress(capturer, 0, ticksRequired));
    }

    /** Advance the capture by one tick. Returns updated progress. */
    public CaptureProgress advance(ClaimKey chunk) {
        CaptureProgress current = ongoing.get(chunk);
        // Advancing a chunk with no capture is a caller error. Callers start the capture or check
        // isOngoing() first.
        if (current == null) throw new IllegalStateException("No capture for " + chunk);
        // CaptureProgress is replaced rather than changed in place, so the new value is written
        // back for get() to see.
        CaptureProgress advanced = current.advance();
        ongoing.put(chunk, advanced);
        return advanced;
    }

    /** Cancel an ongoing capture. */
    public void cancel(ClaimKey chunk) {
        ongoing.remove(chunk);
    }

    public Optional<CaptureProgress> get(ClaimKey chunk) {
        return Optional.ofNullable(ongoing.get(chunk));
    }

    public Set<ClaimKey> allOngoing() {
        // This is a read-only view of the live key set. It reflects later start/cancel calls.
        return Collections.unmodifiableSet(ongoing.keySet());
    }

    public Map<ClaimKey, CaptureProgress> snapshot() {
        return Collections.unmodifiableMap(ongoing);
    }

    public boolean isOngoing(ClaimKey chunk) {
        return ongoing.containsKey(chunk);
    }

    /** Drops any in-progress capture whose capturer nation no longer exists. Returns count removed. */
    public int pruneOrphans(Predicate<NationId> nationExists) {
        // Keys are collected first and removed after the loop, because removing from the map while
        // iterating its entry set throws ConcurrentModificationException.
        List<ClaimKey> remove = new ArrayList<>();
        for (var e : ongoing.entrySet()) {
            if (!nationExists.test(e.getValue().capturer())) remove.add(e.getKey());
        }
        remove.forEach(ongoing::remove);
        return remove.size();
    }

}
