package dev.zendenex.nationsandwars.nation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * In-memory directory of nations + the player→nation index.
 */
public class NationDirectory {

    /**
     * LinkedHashMap keeps insertion order, so all() lists nations in the order they were added.
     */
    private final Map<NationId, Nation> byId = new LinkedHashMap<>();
    /**
     * Player to nation index, kept alongside byId by add, remove and the index methods.
     */
    private final Map<UUID, NationId> playerIndex = new HashMap<>();

    public void add(Nation nation) {
        // Every current member is indexed to this nation; a player already indexed elsewhere is
        // moved here.
        byId.put(nation.id(), nation);
        for (NationMember m : nation.members()) {
            playerIndex.put(m.playerId(), nation.id());
        }
    }

    public void remove(NationId id) {
        Nation removed = byId.remove(id);
        // An unknown id is a no-op.
        if (removed == null) return;
        // Only players listed as members of the removed nation are unindexed.
        for (NationMember m : removed.members()) {
            playerIndex.remove(m.playerId());
        }
    }

    public void indexPlayer(UUID playerId, NationId nationId) {
        playerIndex.put(playerId, nationId);
    }

    public void unindexPlayer(UUID playerId) {
        playerIndex.remove(playerId);
    }

    /** Hook for role mutations — no-op; playerIndex doesn't track roles. */
    public void onRoleChanged(NationId nationId, UUID playerId, int newRank) {}

    /** Hook for leadership transfer — no-op. */
    public void onLeaderChanged(NationId nationId, UUID oldLeader, UUID newLeader) {}

    /** Hook for rename — no-op. */
    public void onRenamed(NationId nationId, String newName) {}

    /** Mints a fresh NationId for a new nation. */
    public NationId mintNationId(UUID founder, String name) {
        // Random id; founder and name don't affect it.
        return NationId.random();
    }

    public Optional<Nation> findById(NationId id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Nation> findByPlayer(UUID playerId) {
        NationId id = playerIndex.get(playerId);
        // An index entry whose nation is no longer in byId yields empty.
        return id == null ? Optional.empty() : Optional.ofNullable(byId.get(id));
    }

    /** @return the player's nation ID, looked up in the player index only */
    public Optional<NationId> nationIdForPlayer(UUID playerId) {
        // Unlike findByPlayer, this doesn't check that the nation is still in byId.
        return Optional.ofNullable(playerIndex.get(playerId));
    }

    public Collection<Nation> all() {
        // Read-only but live view; later adds and removes show through.
        return Collections.unmodifiableCollection(byId.values());
    }

    public int count() {
        return byId.size();
    }

    public void clear() {
        byId.clear();
        playerIndex.clear();
    }
}
