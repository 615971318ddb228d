package dev.zendenex.nationsandwars.claim;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The claim map: which nation owns which chunk.
 *
 * <p>Invariants: each {@link ClaimKey} is owned by at most one nation; {@link #byNation} is a
 * reverse index over {@link #claims}.
 */
public class ClaimStore {

    /**
     * This map and byNation must change together. Every mutation below updates both.
     */
    private final Map<ClaimKey, NationId> claims = new HashMap<>();
    /**
     * A nation's set can remain empty after unclaim or capture. Only pruneOrphans and unclaimAll
     * drop entries, and claimCountFor reports 0 in either case.
     */
    private final Map<NationId, Set<ClaimKey>> byNation = new HashMap<>();

    /**
     * Claim an unclaimed chunk for {@code nationId}.
     *
     * @throws IllegalStateException if the chunk is already owned by another nation
     */
    public List<DomainEvent> claim(ClaimKey key, NationId nationId) {
        NationId existing = claims.get(key);
        // Claiming a chunk the nation already owns is a no-op with no events. A null nationId
        // throws NullPointerException here.
        if (nationId.equals(existing)) {
            return List.of();
        }
        if (existing != null) {
            throw new IllegalStateException("Chunk is already claimed by " + existing);
        }
        claims.put(key, nationId);
        byNation.computeIfAbsent(nationId, k -> new HashSet<>()).add(key);
        return List.of(new ClaimEvents.Claimed(key, nationId));
    }

    /**
     * Remove {@code requester}'s claim on the chunk. No-op events if unclaimed.
     *
     * @throws IllegalStateException if the chunk is owned by a different nation
     */
    public List<DomainEvent> unclaim(ClaimKey key, NationId requester) {
        NationId owner = claims.get(key);
        if (owner == null) {
            return List.of();
        }
        if (!owner.equals(requester)) {
            throw new IllegalStateException("Nation does not own this chunk");
        }
        claims.remove(key);
        Set<ClaimKey> owned = byNation.get(requester);
        if (owned != null) owned.remove(key);
        return List.of(new ClaimEvents.Unclaimed(key, requester));
    }

    /**
     * Give the chunk to {@code capturer}. An unowned chunk is simply claimed; a chunk owned by
     * another nation is transferred.
     *
     * <p>No-op (empty events) if the chunk is already owned by {@code capturer}.
     */
    public List<DomainEvent> capture(ClaimKey key, NationId capturer) {
        NationId old = claims.get(key);
        if (old == null) {
            // This path does no contiguity check. Callers wanting that rule must apply
            // satisfiesContiguity first.
            claims.put(key, capturer);
            byNation.computeIfAbsent(capturer, k -> new HashSet<>()).add(key);
            return List.of(new ClaimEvents.Claimed(key, capturer));
        }
        if (old.equals(capturer)) return List.of();

        // put overwrites the old owner. The key then has to move between the two owners'
        // reverse-index sets.
        claims.put(key, capturer);
        Set<ClaimKey> oldOwned = byNation.get(old);
        if (oldOwned != null) oldOwned.remove(key);
        byNation.computeIfAbsent(capturer, k -> new HashSet<>()).add(key);
        return List.of(new ClaimEvents.Captured(key, old, capturer));
    }

    /**
     * Remove every claim a nation owns. Returns {@link ClaimEvents.Unclaimed} for each chunk removed.
     */
    public List<DomainEvent> unclaimAll(NationId nationId) 
    {
        // Taking the whole set out first gives a set that can be iterated while claims is
        // modified. The nation's index entry is gone afterwards.
        Set<ClaimKey> owned = byNation.remove(nationId);
        if (owned == null) return List.of();
        List<DomainEvent> events = new ArrayList<>(owned.size());
        for (ClaimKey key : owned) {
            claims.remove(key);
            events.add(new ClaimEvents.Unclaimed(key, nationId));
        }
        return events;
    }

    /**
     * Remove claims whose owner is no longer a live nation; returns the number pruned.
     */
    public int pruneOrphans(Predicate<NationId> nationExists) {
        // Orphans are collected first because removing from claims while iterating its entrySet
        // would throw ConcurrentModificationException.
        List<ClaimKey> orphans = new ArrayList<>();
        for (Map.Entry<ClaimKey, NationId> e : claims.entrySet()) {
            if (!nationExists.test(e.getValue())) orphans.add(e.getKey());
        }
        for (ClaimKey key : orphans) {
            NationId owner = claims.remove(key);
            Set<ClaimKey> owned = byNation.get(owner);
            if (owned != null) {
                owned.remove(key);
                // Drops the emptied set so a pruned nation leaves no index entry behind.
                if (owned.isEmpty()) byNation.remove(owner);
            }
        }
        return orphans.size();
    }

    public Optional<NationId> owner(ClaimKey key) {
        return Optional.ofNullable(claims.get(key));
    }

    public boolean isClaimed(ClaimKey key) {
        return claims.containsKey(key);
    }

    public Set<ClaimKey> claimsFor(NationId nationId) {
        // A read-only live view when the nation has an entry. For a nation with no entry it wraps
        // an empty set that never shows later claims.
        return Collections.unmodifiableSet(byNation.getOrDefault(nationId, Set.of()));
    }

    public int totalClaims() {
        return claims.size();
    }

    public int claimCountFor(NationId nationId) {
        Set<ClaimKey> owned = byNation.get(nationId);
        return owned == null ? 0 : owned.size();
    }

    /**
     * Whether any of the four orthogonally-adjacent chunks (same dimension) is owned by
     * {@code nationId}; diagonal neighbours do not count.
     */
    public boolean hasAdjacentClaim(ClaimKey key, NationId nationId) {
        // For chunk (3,5) this checks (4,5), (2,5), (3,6) and (3,4) in the same dimension only.
        return nationId.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX() + 1, key.chunkZ())))
                || nationId.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX() - 1, key.chunkZ())))
                || nationId.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() + 1)))
                || nationId.equals(claims.get(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() - 1)));
    }

    /** Whether {@code nationId} owns any chunk in {@code dimension}. */
    public boolean hasClaimInDimension(NationId nationId, String dimension) {
        Set<ClaimKey> owned = byNation.get(nationId);
        if (owned == null) return false;
        for (ClaimKey k : owned) {
            if (k.dimension().equals(dimension)) return true;
        }
        return false;
    }

    /**
     * Whether claiming {@code key} for {@code nationId} is permitted under the contiguity policy.
     * Inert ({@code true}) unless {@code requireContiguous} is set; even when set, the
     * <em>first</em> chunk a nation claims in a dimension is always allowed (there is nothing to be
     * contiguous with yet).
     */
    public boolean satisfiesContiguity(ClaimKey key, NationId nationId, boolean requireContiguous) {
        if (!requireContiguous) return true;
        // A nation's first claim in a dimension is always allowed, even when contiguity is
        // required.
        if (!hasClaimInDimension(nationId, key.dimension())) return true;
        return hasAdjacentClaim(key, nationId);
    }

    public Map<ClaimKey, NationId> snapshot() {
        // A read-only live view, not a copy. Later claim changes show through it.
        return Collections.unmodifiableMap(claims);
    }

    /** Reset all claims. */
    public void clear() {
        // Both maps are cleared so the reverse index stays consistent.
        claims.clear();
        byNation.clear();
    }
}
