package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pure per-tick frontline/capture engine: given a session, the captures in progress and current
 * chunk ownership, applies the war model's combat mechanics (capture tick counters, score events,
 * objective resolution, siege, attrition presence accrual) and returns the resulting domain events.
 *
 * <p>Free of MC/NeoForge/GUI types. The caller supplies chunk presence as a headcount function
 * (how many soldiers of {@code nation} are in {@code chunk}).</p>
 */
public final class LiveFrontlineEngine {

    private final ClaimStore claims;
    private final CaptureStore captures;

    // ATTRITION/NEGOTIATED have no chunk capture; instead presence score is accrued in one batch
    // every ATTRITION_SCORE_INTERVAL ticks.
    static final int ATTRITION_SCORE_INTERVAL = 20;

    public LiveFrontlineEngine(ClaimStore claims, CaptureStore captures) {
        this.claims = claims;
        this.captures = captures;
    }

    /**
     * Advances one tick of combat for {@code session}. {@code headcount} reports how many soldiers
     * from a nation are currently in a given chunk; "nation has presence" is {@code headcount > 0}.
     */
    public List<DomainEvent> tick(WarSession session, WnGameplayConfig config,
                                  java.util.function.ToIntBiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId> headcount) {
        // Only ACTIVE sessions tick. Any other phase returns no events and leaves captures
        // untouched.
        if (session.phase() != WarPhase.ACTIVE) return List.of();

        // Headcount is reduced to yes/no, so one soldier counts the same as many in every model.
        java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence =
                (chunk, nation) -> headcount.applyAsInt(chunk, nation) > 0;
        // This switch has no default, so a new WarModel constant needs a case here or this will
        // not compile.
        return switch (session.model()) {
            case CONQUEST     -> tickConquest(session, config, hasPresence);
            case CHUNK_CAPTURE -> tickChunkCapture(session, config, hasPresence);
            case SIEGE        -> tickSiege(session, config, hasPresence);
            case OBJECTIVES   -> tickObjectives(session, config, hasPresence);
            case ATTRITION    -> tickAttrition(session, config, hasPresence);
            case NEGOTIATED   -> tickNegotiated(session, config, hasPresence);
        };
    }

    private List<DomainEvent> tickAttrition(WarSession session, WnGameplayConfig config,
                                            java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence) {
        // No territory changes. Score points based on presence across enemy chunks:
        // attacker in defender's chunks, and defender in attacker's chunks.
        return accruePresenceScore(session, config, hasPresence);
    }

    private List<DomainEvent> tickNegotiated(WarSession session, WnGameplayConfig config,
                                             java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence) {
        // Same scoring as Attrition.
        return accruePresenceScore(session, config, hasPresence);
    }

    /** Bulk score accrual shared by ATTRITION and NEGOTIATED: presence count × points-per-chunk, awarded
     *  every {@link #ATTRITION_SCORE_INTERVAL} ticks. Points-per-chunk is clamped to >= 0; a value of 0
     *  awards nothing. */
    private List<DomainEvent> accruePresenceScore(WarSession session, WnGameplayConfig config,
                                                  java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence) {
        // With the interval at 20, score accrues at ticksElapsed 0, 20, 40 and so on. Ticks in
        // between return nothing.
        if (session.ticksElapsed() % ATTRITION_SCORE_INTERVAL != 0) return List.of();
        List<DomainEvent> events = new java.util.ArrayList<>();
        NationId att = session.attacker();
        NationId def = session.defender();
        // A negative config value is treated as 0.
        int pointsPerChunk = Math.max(0, config.attritionPointsPerTick());
        if (pointsPerChunk == 0) return events;

        // Each chunk counts once however many soldiers stand in it. For example, an attacker in 3
        // defender chunks at 5 points each earns 15.
        int attChunks = 0, defChunks = 0;
        for (var chunk : claims.claimsFor(def)) {
            if (hasPresence.apply(chunk, att)) attChunks++;
        }
        for (var chunk : claims.claimsFor(att)) {
            if (hasPresence.apply(chunk, def)) defChunks++;
        }
        // The attacker is awarded first, so if both sides would cross the threshold in the same
        // batch, the attacker's award decides.
        if (attChunks > 0) events.addAll(session.awardScore(att, attChunks * pointsPerChunk, config));
        // Skip the defender award if the attacker award already ended the war.
        if (defChunks > 0 && session.phase() == WarPhase.ACTIVE)
            events.addAll(session.awardScore(def, defChunks * pointsPerChunk, config));
        return events;
    }

    /**
     * CONQUEST — the attacker accrues capture progress on every defender chunk it stands in, with no
     * cap on simultaneous captures. Captured chunks are transferred to the attacker. Score per capture is
     * the attacker's tier weight, and the win threshold scales with the defender's tier weight.
     */
    private List<DomainEvent> tickConquest(WarSession session, WnGameplayConfig config,
                                           java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence) {
        List<DomainEvent> events = new java.util.ArrayList<>();
        NationId att = session.attacker();
        NationId def = session.defender();
        // Every capture takes the same number of ticks here. Tier weights only affect score.
        int req = config.captureTicksBase();
        // Score is tier-derived: the attacker earns its tier weight per captured chunk, and wins by
        // reaching conquestScoreBase x defenderTier.
        int pointsPerCapture = Math.max(1, session.attackerTierWeight());
        // For example, a base of 10 and a defender weight of 3 need 30 points, which at an
        // attacker weight of 2 is 15 captures. The max(1, ...) floors keep a capture from being
        // worth 0 and the threshold from being 0.
        int scoreToWin = Math.max(1, config.conquestScoreBase() * Math.max(1, session.defenderTierWeight()));

        // Snapshot the claim set: capture() mutates the live set during iteration.
        for (var chunk : new java.util.HashSet<>(claims.claimsFor(def))) {
            boolean present = hasPresence.apply(chunk, att);
            if (!present) {
                // Only cancel the attacker's own in-progress capture here.
                captures.get(chunk).filter(p -> p.capturer().equals(att)).ifPresent(p -> {
                    captures.cancel(chunk);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), chunk, att));
                });
                continue;
            }
            // A capture is only started when none exists. An existing one is advanced whoever
            // holds it, and the capturer check below decides who can complete it.
            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, att, req);
                events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), chunk, att, def));
            }
            dev.zendenex.nationsandwars.war.CaptureProgress prog = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), chunk, prog.ticks(), prog.ticksRequired()));
            // Order matters: the capture entry is removed before the claim moves, and score comes
            // last so the win check sees the transfer.
            if (prog.isComplete() && prog.capturer().equals(att)) {
                captures.cancel(chunk);
                events.addAll(claims.capture(chunk, att));
                events.add(new CaptureEvents.ChunkCaptureDone(session.id(), chunk, def, att));
                // This overload takes an explicit win threshold instead of reading it from config.
                events.addAll(session.awardScore(att, pointsPerCapture, scoreToWin));
                // Stopping here means the remaining chunks get no progress this tick.
                if (session.phase() != WarPhase.ACTIVE) break; // conquest complete (hit the win ceiling)
            }
        }
        return events;
    }

    private List<DomainEvent> tickChunkCapture(WarSession session, WnGameplayConfig config,
                                               java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence) {
        List<DomainEvent> events = new java.util.ArrayList<>();
        NationId att = session.attacker();
        NationId def = session.defender();
        int req = config.captureTicksBase();

        // Attacker and defender both capture each other's chunks in the same tick.

        // --- Attacker fighting for defender's chunks ---
        for (var chunk : new java.util.HashSet<>(claims.claimsFor(def))) {
            // The loop runs over a copy of the claim set because capture() changes the claims
            // mid-loop.
            boolean present = hasPresence.apply(chunk, att);
            if (!present) {
                // Cancel the attacker's ongoing capture on this chunk
                captures.get(chunk).filter(p -> p.capturer().equals(att)).ifPresent(p -> {
                    captures.cancel(chunk);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), chunk, att));
                });
                continue;
            }
            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, att, req);
                events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), chunk, att, def));
            }
            dev.zendenex.nationsandwars.war.CaptureProgress prog = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), chunk, prog.ticks(), prog.ticksRequired()));
            if (prog.isComplete() && prog.capturer().equals(att)) {
                captures.cancel(chunk);
                events.addAll(claims.capture(chunk, att));
                events.add(new CaptureEvents.ChunkCaptureDone(session.id(), chunk, def, att));
                // Each captured chunk is worth 1 point, and the threshold comes from config.
                events.addAll(session.awardScore(att, 1, config));
                if (session.phase() != WarPhase.ACTIVE) break;
            }
        }

        // --- Defender fighting for attacker's chunks (counter-offensive) ---
        if (session.phase() != WarPhase.ACTIVE) return events;
        // This set is read after the attacker pass, so chunks the attacker took earlier this tick
        // can already face a counter-capture.
        for (var chunk : new java.util.HashSet<>(claims.claimsFor(att))) {
            boolean present = hasPresence.apply(chunk, def);
            if (!present) {
                captures.get(chunk).filter(p -> p.capturer().equals(def)).ifPresent(p -> {
                    captures.cancel(chunk);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), chunk, def));
                });
                continue;
            }
            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, def, req);
                events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), chunk, def, att));
            }
            dev.zendenex.nationsandwars.war.CaptureProgress prog = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), chunk, prog.ticks(), prog.ticksRequired()));
            if (prog.isComplete() && prog.capturer().equals(def)) {
                captures.cancel(chunk);
                events.addAll(claims.capture(chunk, def));
                events.add(new CaptureEvents.ChunkCaptureDone(session.id(), chunk, att, def));
                events.addAll(session.awardScore(def, 1, config));
                if (session.phase() != WarPhase.ACTIVE) break;
            }
        }

        return events;
    }

    private List<DomainEvent> tickSiege(WarSession session, WnGameplayConfig config,
                                        java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence) {
        dev.zendenex.nationsandwars.nation.NationHome defHome = session.defenderHome();
        // Without a defender home the siege timer is neither raised nor lowered, and no events are
        // returned.
        if (defHome == null) return List.of();

        dev.zendenex.nationsandwars.claim.ClaimKey homeChunk = dev.zendenex.nationsandwars.claim.ClaimKey.of(defHome.dimension(), defHome.chunkX(), defHome.chunkZ());
        // Only attacker presence matters. Defenders in the home chunk do not stop the timer here.
        boolean attackerHoldingHome = hasPresence.apply(homeChunk, session.attacker());

        // Delegate to WarSession's siege timer logic (increments or decrements based on home chunk).
        return attackerHoldingHome
                ? new java.util.ArrayList<>(session.incrementSiegeTicks(config))
                : new java.util.ArrayList<>(session.decrementSiegeTicks());
    }

    private List<DomainEvent> tickObjectives(WarSession session, WnGameplayConfig config,
                                             java.util.function.BiFunction<dev.zendenex.nationsandwars.claim.ClaimKey, NationId, Boolean> hasPresence) {
        List<DomainEvent> events = new java.util.ArrayList<>();
        NationId att = session.attacker();
        NationId def = session.defender();
        int req = config.captureTicksBase();
        Map<ClaimKey, NationId> objs = session.objectives();
        // With no objectives nothing happens, including the win check below.
        if (objs.isEmpty()) return List.of();
        boolean changedHands = false;

        // The loop iterates a copy because captureObjective() changes the objective map.
        for (var e : new HashMap<>(objs).entrySet()) {
            var chunk = e.getKey();
            NationId owner = e.getValue();
            // Any owner other than the attacker is treated as the defender's side, so the attacker
            // is the enemy for that objective.
            NationId enemy = owner.equals(att) ? def : att;
            boolean enemyPresent = hasPresence.apply(chunk, enemy);
            if (!enemyPresent) {
                // Unlike the claim loops, any capture on an objective chunk is cancelled whoever
                // holds it.
                if (captures.isOngoing(chunk)) {
                    captures.cancel(chunk);
                    events.add(new CaptureEvents.ChunkCaptureInterrupted(session.id(), chunk, enemy));
                }
                continue;
            }
            if (!captures.isOngoing(chunk)) {
                captures.start(chunk, enemy, req);
                events.add(new CaptureEvents.ChunkCaptureStarted(session.id(), chunk, enemy, owner));
            }
            dev.zendenex.nationsandwars.war.CaptureProgress prog = captures.advance(chunk);
            events.add(new CaptureEvents.ChunkCaptureProgress(session.id(), chunk, prog.ticks(), prog.ticksRequired()));
            // There is no capturer check here, and a completed capture gives the objective to the
            // enemy.
            if (!prog.isComplete()) continue;
            captures.cancel(chunk);
            session.captureObjective(chunk, enemy);
            changedHands = true;
            events.add(new CaptureEvents.ChunkCaptureDone(session.id(), chunk, owner, enemy));
            // The threshold is Integer.MAX_VALUE, so ending the war is left to the ownership check
            // below.
            events.addAll(session.awardScore(enemy, 1, Integer.MAX_VALUE));
            if (session.phase() != WarPhase.ACTIVE) break;
        }

        var cur = session.objectives();
        // Only a tick on which an objective changed hands can end the war: objectives all start with
        // the defender.
        if (!changedHands) return events;
        if (!cur.isEmpty() && cur.values().stream().allMatch(att::equals)) {
            events.addAll(session.end(WarEndReason.ATTACKER_WON));
        } else if (!cur.isEmpty() && cur.values().stream().allMatch(def::equals)) {
            events.addAll(session.end(WarEndReason.DEFENDER_WON));
        }
        return events;
    }
}
