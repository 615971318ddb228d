/*
 * Implements the public API over a world state fetched fresh from a supplier on every call, so
 * each method sees whatever world is current. When the supplier yields null, each method returns
 * an empty optional, list or map, or false. Read methods turn raw UUIDs into NationId and ClaimKey
 * values, query the directory, claim, diplomacy, war and log stores, and map the results back into
 * view records that carry UUIDs and enum names as strings. Write methods act on pending war
 * sessions and on pending nation and banner requests: they change the stores, then publish the
 * resulting domain events on the world's bus.
 */
package dev.zendenex.nationsandwars;

import dev.zendenex.nationsandwars.api.ClaimView;
import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.NationView;
import dev.zendenex.nationsandwars.api.WarRecordView;
import dev.zendenex.nationsandwars.api.WarringNationsAPI;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationEvents;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.nation.NationMember;
import dev.zendenex.nationsandwars.nation.NationNames;
import dev.zendenex.nationsandwars.war.WarRecord;
import dev.zendenex.nationsandwars.war.WarSession;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * The concrete {@link WarringNationsAPI} answering reads against the world state pulled from a
 * {@link Supplier}. Every query null-guards the supplier and falls back to an empty result when
 * no world is loaded. Write methods delegate to {@link Nation} / {@link WarSession} verbs.
 */
public final class WnApiImpl implements WarringNationsAPI {

    /**
     * Read on every call rather than cached, so a world that is unloaded or replaced between calls
     * is picked up; a null result means no world is loaded.
     */
    private final Supplier<WnWorldState> state;

    public WnApiImpl(Supplier<WnWorldState> state) {
        this.state = state;
    }

    @Override public Optional<NationView> nationById(UUID nationId) {
        WnWorldState ws = state.get();
        // The view is built from the same world snapshot as the lookup, so its claim count and war
        // flag come from one state.
        return ws == null ? Optional.empty()
                : ws.nations().findById(NationId.of(nationId)).map(n -> toView(ws, n));
    }

    @Override public Optional<NationView> nationOf(UUID playerId) {
        WnWorldState ws = state.get();
        return ws == null ? Optional.empty()
                : ws.nations().findByPlayer(playerId).map(n -> toView(ws, n));
    }

    @Override public List<NationView> allNations() {
        WnWorldState ws = state.get();
        return ws == null ? List.of()
                : ws.nations().all().stream().map(n -> toView(ws, n)).collect(Collectors.toList());
    }

    @Override public Optional<UUID> claimOwner(String dimension, int chunkX, int chunkZ) {
        WnWorldState ws = state.get();
        // The key is built from the dimension string and the chunk coordinates as given, so
        // callers pass chunk coordinates, not block coordinates; the owner's NationId is unwrapped
        // to its UUID.
        return ws == null ? Optional.empty()
                : ws.claims().owner(ClaimKey.of(dimension, chunkX, chunkZ)).map(NationId::value);
    }

    @Override public boolean areAllied(UUID nationA, UUID nationB) {
        WnWorldState ws = state.get();
        // Only an ALLY relation counts; any other state gives false, as does a missing world.
        return ws != null
                && ws.diplomacy().relation(NationId.of(nationA), NationId.of(nationB)) == RelationState.ALLY;
    }

    @Override public boolean areAtWar(UUID nationA, UUID nationB) {
        WnWorldState ws = state.get();
        return ws != null && ws.wars().areAtWar(NationId.of(nationA), NationId.of(nationB));
    }

    // ---- Nation queries ----

    @Override public List<ClaimView> claimsOf(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        return ws.claims().claimsFor(NationId.of(nationId)).stream()
                .map(k -> new ClaimView(k.dimension(), k.chunkX(), k.chunkZ()))
                .collect(Collectors.toList());
    }

    @Override public Map<UUID, String> relationsOf(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return Map.of();
        Map<UUID, String> out = new HashMap<>();
        // Relations are exposed by enum name, e.g. ALLY, keyed by the other nation's UUID, in a
        // new HashMap built on each call.
        ws.diplomacy().relationsOf(NationId.of(nationId))
                .forEach((other, rel) -> out.put(other.value(), rel.name()));
        return out;
    }

    @Override public List<WarRecordView> warHistoryOf(UUID nationId, int limit) {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        return ws.warHistory().involving(NationId.of(nationId)).stream()
                .limit(Math.max(0, limit))
                .map(WnApiImpl::toWarRecordView)
                .collect(Collectors.toList());
    }

    @Override public List<String> activityLogOf(UUID nationId, int limit) {
        WnWorldState ws = state.get();
        if (ws == null) return List.of();
        // The limit is clamped to zero here as well, so the log store never sees a negative count.
        return ws.nationLog().recent(NationId.of(nationId), Math.max(0, limit))
                .stream().map(NationLogEntry::message).collect(Collectors.toList());
    }

    /**
     * Winner and loser are null-checked because a record can carry neither; the model and reason
     * enums are passed by name.
     */
    private static WarRecordView toWarRecordView(WarRecord r) {
        return new WarRecordView(
                r.warId().value(),
                r.attacker().value(), r.attackerName(),
                r.defender().value(), r.defenderName(),
                r.winner() == null ? null : r.winner().value(),
                r.loser() == null ? null : r.loser().value(),
                r.model().name(), r.reason().name(),
                r.chunksAnnexed(), r.endedAt());
    }

    // ---- Write verbs ----

    @Override public boolean approveWarByAttacker(UUID attackerNationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        NationId att = NationId.of(attackerNationId);
        // Only the first pending session whose attacker matches is approved, so if an attacker has
        // several pending wars the rest stay pending; false when none matches.
        return ws.wars().allPending().stream()
                .filter(w -> w.attacker().equals(att))
                .findFirst()
                .map(session -> {
                    // approve() returns the domain events to publish; the session itself stays in
                    // the registry.
                    ws.bus().publishAll(session.approve());
                    return true;
                })
                .orElse(false);
    }

    @Override public boolean denyWarByAttacker(UUID attackerNationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        NationId att = NationId.of(attackerNationId);
        return ws.wars().allPending().stream()
                .filter(w -> w.attacker().equals(att))
                .findFirst()
                .map(session -> {
                    // Unlike approval, denial removes the session from the registry, after its
                    // events have been published.
                    ws.bus().publishAll(session.deny());
                    ws.wars().remove(session.id());
                    return true;
                })
                .orElse(false);
    }

    @Override public boolean approveNationCreation(UUID founderUUID) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        // A founder with no pending request gets false, and no store is touched.
        var entry = ws.pendingNations().forFounder(founderUUID).orElse(null);
        if (entry == null) return false;
        // Each rejection below also drops the pending request, so a request that fails a check is
        // used up rather than left to be approved again later.
        if (ws.nations().findByPlayer(founderUUID).isPresent()) {
            ws.pendingNations().remove(founderUUID); return false;
        }
        // validate returning non-null means the name is rejected.
        if (NationNames.validate(entry.name()) != null) {
            ws.pendingNations().remove(founderUUID); return false;
        }
        // The clash test ignores case, so an existing "Avalon" blocks a request for "avalon".
        boolean nameTaken = ws.nations().all().stream()
                .anyMatch(n -> n.name().equalsIgnoreCase(entry.name()));
        if (nameTaken) {
            ws.pendingNations().remove(founderUUID); return false;
        }
        // Any exception from minting or creation also drops the request and returns false. Events
        // are published only after creation succeeds: first the creation events, then the
        // CreationApproved notice.
        try {
            NationId newId = ws.nations().mintNationId(founderUUID, entry.name());
            List<DomainEvent> events =
                Nation.create(ws.nations(), newId, entry.name(), founderUUID);
            ws.pendingNations().remove(founderUUID);
            ws.bus().publishAll(events);
            ws.bus().publish(new NationEvents.CreationApproved(founderUUID, newId, entry.name()));
            return true;
        } catch (Exception e) {
            ws.pendingNations().remove(founderUUID); return false;
        }
    }

    @Override public boolean denyNationCreation(UUID founderUUID) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        // The entry is read before removal so its name can go into the CreationDenied event; the
        // boolean from remove decides whether anything was denied.
        var entry = ws.pendingNations().forFounder(founderUUID).orElse(null);
        if (!ws.pendingNations().remove(founderUUID)) return false;
        ws.bus().publish(new NationEvents.CreationDenied(founderUUID, entry.name()));
        return true;
    }

    @Override public boolean approveBannerChange(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        var entry = ws.pendingBanners().forNation(nationId).orElse(null);
        if (entry == null) return false;
        var nation = ws.nations().findById(NationId.of(nationId)).orElse(null);
        // A banner request for a nation that no longer exists is discarded.
        if (nation == null) {
            ws.pendingBanners().remove(nationId); return false;
        }
        // setCustomBanner changes the nation and returns its events; add() then writes the changed
        // nation back into the directory before the request is cleared and the events go out.
        List<DomainEvent> events =
            nation.setCustomBanner(entry.pixels());
        ws.nations().add(nation);
        ws.pendingBanners().remove(nationId);
        ws.bus().publishAll(events);
        // The approval notice carries the submitter, so listeners can tell which player asked for
        // the banner.
        ws.bus().publish(new NationEvents.BannerApproved(NationId.of(nationId), entry.submitter()));
        return true;
    }

    @Override public boolean denyBannerChange(UUID nationId) {
        WnWorldState ws = state.get();
        if (ws == null) return false;
        var entry = ws.pendingBanners().forNation(nationId).orElse(null);
        // The entry is read first so the BannerDenied event can name the submitter; the boolean
        // from remove decides the result.
        if (!ws.pendingBanners().remove(nationId)) return false;
        ws.bus().publish(new NationEvents.BannerDenied(NationId.of(nationId), entry.submitter()));
        return true;
    }

    /**
     * Builds a snapshot at call time: member ids go into an unmodifiable set, and atWar is true
     * when any active war involves the nation (pending wars don't count). Claim count and ARGB
     * colour are read from the current stores.
     */
    private static NationView toView(WnWorldState ws, Nation n) {
        Set<UUID> memberIds = n.members().stream()
                .map(NationMember::playerId)
                .collect(Collectors.toUnmodifiableSet());
        boolean atWar = ws.wars().allActive().stream()
                .anyMatch(w -> w.involves(n.id()));
        return new NationView(
                n.id().value(),
                n.name(),
                n.tag(),
                n.leader(),
                memberIds,
                n.level(),
                ws.claims().claimCountFor(n.id()),
                atWar,
                n.color().argb(),
                n.customBanner()
        );
    }
}
