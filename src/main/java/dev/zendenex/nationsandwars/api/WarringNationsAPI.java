package dev.zendenex.nationsandwars.api;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

/**
 * Public API exposed to other mods.
 *
 * <p>Retrieve the implementation via {@link WnApi#get()}:
 * <pre>{@code
 * WarringNationsAPI api = WnApi.get().orElseThrow();
 * api.nationOf(player.getUUID()).ifPresent(n -> ...);
 * }</pre>
 */
public interface WarringNationsAPI {

    /**
     * These lookups are abstract. The query methods further down default to empty lists and maps,
     * so an implementation that lacks them reports no data instead of failing.
     */
    Optional<NationView> nationById(UUID nationId);

    Optional<NationView> nationOf(UUID playerId);

    List<NationView> allNations();

    Optional<UUID> claimOwner(String dimension, int chunkX, int chunkZ);

    boolean areAllied(UUID a, UUID b);

    boolean areAtWar(UUID a, UUID b);

    // ---- position / territory ----

    /** Every chunk a nation owns. */
    default List<ClaimView> claimsOf(UUID nationId) { return List.of(); }

    /** Nations related to {@code nationId}, keyed by the other nation's id. */
    default Map<UUID, String> relationsOf(UUID nationId) { return Map.of(); }

    // ---- history / activity ----

    /** A nation's resolved wars, up to {@code limit}. */
    default List<WarRecordView> warHistoryOf(UUID nationId, int limit) { return List.of(); }

    /** A nation's activity log entries, up to {@code limit}. */
    default List<String> activityLogOf(UUID nationId, int limit) { return List.of(); }

    // ---- moderation actions ----

    default boolean approveWarByAttacker(UUID attackerNationId) { return false; }

    /**
     * Each moderation default does nothing and returns false. An implementation that doesn't
     * override one reports the action as not performed.
     */
    default boolean denyWarByAttacker(UUID attackerNationId) { return false; }

    default boolean approveNationCreation(UUID founderUUID) { return false; }

    default boolean denyNationCreation(UUID founderUUID) { return false; }

    default boolean approveBannerChange(UUID nationId) { return false; }

    default boolean denyBannerChange(UUID nationId) { return false; }
}
