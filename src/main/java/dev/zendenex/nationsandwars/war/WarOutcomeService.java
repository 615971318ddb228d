package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Resolves a war's end.
 *
 * <ul>
 *   <li><b>Cancel in-flight captures</b> — any {@link CaptureProgress} whose capturer is one of
 *       the two belligerents, and whose claim is either owned by a belligerent right now or part
 *       of this war's {@link WarSession#objectives()}, is cancelled and a
 *       {@link CaptureEvents.ChunkCaptureInterrupted} is emitted. This happens regardless of the
 *       war's outcome.</li>
 *   <li><b>Resolve the winner/loser</b> — {@link #winnerOf} maps the {@link WarEndReason} to a
 *       winner (or no winner). Both nations get their war result recorded. When the attacker wins
 *       a SIEGE war, the defender's home chunk is annexed via
 *       {@link ClaimStore#capture(ClaimKey, NationId)}.</li>
 * </ul>
 */
public final class WarOutcomeService {

    /**
     * Resolve the war's end. Returns the domain events to publish; for a non-null war and reason
     * the list always ends with a single {@link WarEvents.WarResolved} carrying the final outcome.
     */
    public List<DomainEvent> resolve(WarSession war, WarEndReason reason, ClaimStore claims, NationDirectory nations,
                                     CaptureStore captures, WnGameplayConfig config) {
        List<DomainEvent> events = new ArrayList<>();
        if (war == null || reason == null) {
            return events;
        }
        NationId attacker = war.attacker();
        NationId defender = war.defender();
        // Captures are cancelled before the self-war guard and the winner lookup, so they stop for
        // every outcome, including endings with no winner.
        cancelCaptures(war, claims, captures, events);

        if (attacker.equals(defender)) {
            // Defensive: a nation cannot declare war on itself, but guard anyway.
            events.add(new WarEvents.WarResolved(war.id(), attacker, defender, null, null, war.model(), 0, reason));
            return events;
        }

        Optional<NationId> winnerOpt = winnerOf(reason, attacker, defender);
        if (winnerOpt.isEmpty()) {
            events.add(new WarEvents.WarResolved(war.id(), attacker, defender, null, null, war.model(), 0, reason));
            return events;
        }
        NationId winnerId = winnerOpt.get();
        // The loser is whichever belligerent is not the winner; the self-war guard above ensures
        // these are two different nations.
        NationId loserId = winnerId.equals(attacker) ? defender : attacker;

        // Record the win for the winner and the loss for the loser.
        nations.findById(winnerId).ifPresent(n -> { n.recordWarResult(true); nations.add(n); });
        // A nation missing from the directory just gets no result recorded; WarResolved still
        // names it as winner or loser.
        nations.findById(loserId).ifPresent(n -> { n.recordWarResult(false); nations.add(n); });

        int chunksAnnexed = 0;
        // Only the ATTACKER winning a SIEGE war annexes the defender's home chunk.
        if (war.model() == WarModel.SIEGE && winnerId.equals(attacker)) {
            chunksAnnexed = annexSiegeHome(war, winnerId, claims, captures, events);
        }

        events.add(new WarEvents.WarResolved(war.id(), attacker, defender, winnerId, loserId, war.model(), chunksAnnexed, reason));
        return events;
    }

    /**
     * Maps a war-end reason to the NationId that won, or {@link Optional#empty()} for an outcome
     * that declared no winner (a peace treaty, or an admin/disband ending).
     */
    private static Optional<NationId> winnerOf(WarEndReason reason, NationId attacker, NationId defender) {
        return switch (reason) {
            case ATTACKER_WON -> Optional.of(attacker);
            // TIMEOUT counts as a defender win: the attacker ran out of time. A new WarEndReason
            // constant must be added to this switch, which has no default branch.
            case DEFENDER_WON, TIMEOUT -> Optional.of(defender);
            // None of these three pick a victor.
            case PEACE_TREATY, ADMIN_ENDED, NATION_DISBANDED -> Optional.empty();
        };
    }

    /**
     * If the defender's home chunk is not already owned by the winner, annex it, cancelling any
     * in-flight capture of that chunk first. Returns 1 if the capture emitted any event, 0 if
     * there is no recorded home, the home was already held by the attacker, or nothing changed.
     */
    private static int annexSiegeHome(WarSession war, NationId attackerId, ClaimStore claims,
                                      CaptureStore captures, List<DomainEvent> out) {
        NationHome home = war.defenderHome();
        if (home == null) {
            return 0;
        }
        ClaimKey homeChunk = ClaimKey.of(home.dimension(), home.chunkX(), home.chunkZ());
        // Already the winner's own chunk — nothing to annex, and no event to emit.
        if (claims.owner(homeChunk).map(o -> o.equals(attackerId)).orElse(false)) {
            return 0;
        }
        // The home chunk's capture is cancelled without a ChunkCaptureInterrupted event, unlike
        // captures cancelled by cancelCaptures.
        captures.cancel(homeChunk);
        List<DomainEvent> captureEvents = claims.capture(homeChunk, attackerId);
        out.addAll(captureEvents);
        // The result is a count of chunks (at most 1), not a count of events: one annexation may
        // emit several events.
        return captureEvents.isEmpty() ? 0 : 1;
    }

    /**
     * Cancel every in-flight capture whose capturer is one of this war's two belligerents, and
     * whose claim is either owned by a belligerent right now or one of this war's designated
     * {@link WarSession#objectives}. Each cancelled capture emits
     * {@link CaptureEvents.ChunkCaptureInterrupted}.
     */
    private static void cancelCaptures(WarSession war, ClaimStore claims, CaptureStore captures, List<DomainEvent> out) {
        NationId attacker = war.attacker();
        NationId defender = war.defender();
        // This loops over a copy because captures.cancel changes the store while the loop runs.
        for (ClaimKey key : new ArrayList<>(captures.allOngoing())) {
            // This re-checks against the live store, since the snapshot can list keys that are no
            // longer ongoing.
            if (!captures.isOngoing(key)) {
                continue;
            }
            Optional<NationId> capturer = captures.get(key).map(CaptureProgress::capturer);
            // A key with no progress record has no capturer and is left untouched.
            boolean capturerIsBelligerent = capturer.map(c -> c.equals(attacker) || c.equals(defender)).orElse(false);
            if (!capturerIsBelligerent) {
                continue;
            }
            Optional<NationId> owner = claims.owner(key);
            // Ownership is the store's current owner, not the owner recorded in objectives; an
            // objective qualifies even if a third nation now holds it.
            boolean belongsToWar = owner.map(o -> o.equals(attacker) || o.equals(defender)).orElse(false)
                    || war.objectives().containsKey(key);
            if (!belongsToWar) {
                continue;
            }
            captures.cancel(key);
            // The capturer is present here, because capturerIsBelligerent is false for an empty
            // Optional.
            out.add(new CaptureEvents.ChunkCaptureInterrupted(war.id(), key, capturer.get()));
        }
    }
}
