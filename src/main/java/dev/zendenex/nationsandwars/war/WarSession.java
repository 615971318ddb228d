package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationHome;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable state of one war between two distinct nations. Methods that change phase return
 * DomainEvents for the caller to publish rather than publishing them.
 */
public final class WarSession {

    private final WarId id;
    private final NationId attacker;
    private final NationId defender;
    private WarPhase phase;
    private int ticksElapsed;
    private WarScore score = WarScore.zero();
    private final WarModel model;
    /** SIEGE hold counter; the attacker wins once it reaches the configured siege hold ticks. */
    private int siegeTicks = 0;
    /** Snapshot of the defender's home position. Used to annex the home after a SIEGE win. */
    private NationHome defenderHome;
    /** Claim keys this war targets, mapped to their current owner. */
    private final Map<ClaimKey, NationId> objectives = new LinkedHashMap<>();
    /** Who proposed a ceasefire (null = no pending proposal). */
    private NationId pendingPeaceBy = null;
    /** Per-side tier weights, never below 1. */
    private int attackerTierWeight = 1;
    /**
     * Tier weights are not set by restore(); they stay at 1 until setTierWeights is called.
     */
    private int defenderTierWeight = 1;

    private WarSession(WarId id, NationId attacker, NationId defender, WarPhase phase, WarModel model) {
        this.id = id;
        this.attacker = attacker;
        this.defender = defender;
        this.phase = phase;
        this.model = model;
        this.ticksElapsed = 0;
    }

    /** Restore a session from persistence. Bypasses declare/start flow. */
    public static WarSession restore(WarId id, NationId attacker, NationId defender, WarPhase phase, int ticksElapsed, WarModel model, WarScore score) {
        // Only phase, ticks and score are restored here. The siege counter, defender home,
        // objectives, pending peace and tier weights need their own setters.
        WarSession s = new WarSession(id, attacker, defender, phase, model);
        s.ticksElapsed = ticksElapsed;
        s.score = score;
        return s;
    }

    public static List<DomainEvent> declare(WarRegistry registry, WarId id, NationId attacker, NationId defender, WarModel model, WnGameplayConfig config) {
        if (attacker.equals(defender)) {
            throw new IllegalStateException("A nation cannot declare war on itself");
        }
        // Both lookups match either direction, so B cannot counter-declare on A while a war
        // between them is pending or ongoing.
        if (registry.activeWarBetween(attacker, defender).isPresent()) {
            throw new IllegalStateException("A war already exists between these nations");
        }
        if (registry.pendingWarBetween(attacker, defender).isPresent()) {
            throw new IllegalStateException("A war declaration between these nations is already awaiting staff approval");
        }
        if (config.requireWarApproval()) {
            WarSession session = new WarSession(id, attacker, defender, WarPhase.PENDING_APPROVAL, model);
            registry.add(session);
            return List.of(new WarEvents.PendingApproval(id, attacker, defender, model));
        }
        WarSession session = new WarSession(id, attacker, defender, WarPhase.DECLARED, model);
        registry.add(session);
        return List.of(new WarEvents.Declared(id, attacker, defender, model));
    }

    /** Approve a PENDING_APPROVAL war. */
    public List<DomainEvent> approve() {
        if (phase != WarPhase.PENDING_APPROVAL) {
            throw new IllegalStateException("War is not awaiting approval");
        }
        phase = WarPhase.DECLARED;
        return List.of(new WarEvents.Declared(id, attacker, defender, model));
    }

    /** Deny a PENDING_APPROVAL war. */
    public List<DomainEvent> deny() {
        if (phase != WarPhase.PENDING_APPROVAL) {
            throw new IllegalStateException("War is not awaiting approval");
        }
        // A denied war goes straight to ENDED without PhaseChanged or Ended events, and stays
        // registered until removed.
        phase = WarPhase.ENDED;
        return List.of(new WarEvents.ApprovalDenied(id, attacker, defender));
    }

    public List<DomainEvent> start() {
        if (phase != WarPhase.DECLARED) {
            throw new IllegalStateException("War is not in DECLARED phase");
        }
        WarPhase old = phase;
        phase = WarPhase.ACTIVE;
        // The counter resets, so the end timeout counts from start, not declaration. With
        // declaration cooldown 100 and end cooldown 200, a TIMEOUT lands 300 ticks after
        // declaring.
        ticksElapsed = 0;
        return List.of(
                new WarEvents.PhaseChanged(id, old, WarPhase.ACTIVE),
                new WarEvents.Started(id, attacker, defender));
    }

    /**
     * Advance the war by one tick. Two automatic phase transitions:
     * <ul>
     *   <li>DECLARED → ACTIVE once {@code warDeclarationCooldownTicks} have elapsed.</li>
     *   <li>ACTIVE → ended with {@link WarEndReason#TIMEOUT} once {@code warEndCooldownTicks} have
     *       elapsed; {@link WarModel#NEGOTIATED} wars move to PEACE_NEGOTIATION instead and must
     *       be ended by a peace treaty.</li>
     * </ul>
     */
    public List<DomainEvent> tick(WnGameplayConfig config) {
        // Phases that are not ongoing neither advance the counter nor emit events.
        if (!phase.isOngoing()) {
            return List.of();
        }
        ticksElapsed++;
        if (phase == WarPhase.DECLARED
                && ticksElapsed >= config.warDeclarationCooldownTicks()) {
            // The tick that starts the war returns start()'s events instead of a Ticked event.
            return start();
        }
        int timeoutTicks = config.warEndCooldownTicks();
        // Only ACTIVE times out. Once in PEACE_NEGOTIATION this branch no longer fires, and only a
        // treaty or an explicit end() finishes the war.
        if (phase == WarPhase.ACTIVE && ticksElapsed >= timeoutTicks) {
            if (model == WarModel.NEGOTIATED) {
                // No automatic resolution for diplomatic wars — both sides must propose + accept
                // a peace treaty to end the conflict. Transition to the negotiation state instead.
                WarPhase old = phase;
                phase = WarPhase.PEACE_NEGOTIATION;
                return List.of(new WarEvents.PhaseChanged(id, old, phase));
            }
            return end(WarEndReason.TIMEOUT);
        }
        return List.of(new WarEvents.Ticked(id, ticksElapsed));
    }

    public List<DomainEvent> end(WarEndReason reason) {
        // A second end() returns no events, so the first reason stands.
        if (phase == WarPhase.ENDED) {
            return List.of();
        }
        WarPhase old = phase;
        phase = WarPhase.ENDED;
        return List.of(
                new WarEvents.PhaseChanged(id, old, WarPhase.ENDED),
                new WarEvents.Ended(id, attacker, defender, reason));
    }

    public List<DomainEvent> awardScore(NationId nation, int points, WnGameplayConfig config) {
        return awardScore(nation, points, config.warScoreToWin());
    }

    public List<DomainEvent> awardScore(NationId nation, int points, int scoreToWin) {
        // Any nation that is not the attacker scores for the defender.
        boolean isAtt = nation.equals(attacker);
        score = isAtt ? score.addAttacker(points) : score.addDefender(points);
        List<DomainEvent> events = new ArrayList<>();
        events.add(new CaptureEvents.WarScoreChanged(id, score.attackerScore(), score.defenderScore()));
        // The attacker is checked first, so if both sides reach the threshold the attacker wins.
        // The score still changes after the war ends, but end() then adds nothing.
        if (score.attackerWins(scoreToWin)) {
            events.addAll(end(WarEndReason.ATTACKER_WON));
        } else if (score.defenderWins(scoreToWin)) {
            events.addAll(end(WarEndReason.DEFENDER_WON));
        }
        return events;
    }

    /**
     * Increment the SIEGE hold counter. Once it reaches {@code siegeHoldTicks} the attacker wins.
     * Caller is responsible for detecting the hold condition.
     */
    public List<DomainEvent> incrementSiegeTicks(WnGameplayConfig config) {
        siegeTicks++;
        if (siegeTicks >= config.siegeHoldTicks()) {
            // The counter keeps rising past siegeHoldTicks. Later calls get no events, because
            // end() returns nothing once ENDED.
            return new ArrayList<>(end(WarEndReason.ATTACKER_WON));
        }
        return List.of();
    }

    /** Lower the SIEGE hold counter by one, never below zero. */
    public List<DomainEvent> decrementSiegeTicks() {
        if (siegeTicks > 0) {
            siegeTicks--;
        }
        return List.of();
    }

    /** Either side may propose ending the war with a peace treaty. */
    public List<DomainEvent> proposePeace(NationId proposer) {
        if (!involves(proposer)) {
            throw new IllegalStateException("Not involved in this war");
        }
        // A repeat from the same side is a no-op. A proposal from the other side replaces the
        // pending one instead of accepting it.
        if (proposer.equals(pendingPeaceBy)) {
            return List.of(); // idempotent — already proposed
        }
        pendingPeaceBy = proposer;
        return List.of(new WarEvents.PeaceProposed(id, proposer));
    }

    /** The OTHER side accepting ends the war as a draw (no territorial transfer). */
    public List<DomainEvent> acceptPeace(NationId accepter) {
        if (pendingPeaceBy == null) {
            throw new IllegalStateException("No peace proposal pending");
        }
        if (!involves(accepter)) {
            throw new IllegalStateException("Not involved in this war");
        }
        if (pendingPeaceBy.equals(accepter)) {
            throw new IllegalStateException("Cannot accept your own proposal");
        }
        // pendingPeaceBy is left set; the ENDED phase makes it irrelevant.
        return end(WarEndReason.PEACE_TREATY);
    }

    public List<DomainEvent> declinePeace(NationId decliner) {
        if (pendingPeaceBy == null) {
            throw new IllegalStateException("No peace proposal pending");
        }
        if (!involves(decliner)) {
            throw new IllegalStateException("Not involved in this war");
        }
        if (pendingPeaceBy.equals(decliner)) {
            throw new IllegalStateException("Cannot decline your own proposal");
        }
        pendingPeaceBy = null;
        return List.of(new WarEvents.PeaceDeclined(id, decliner));
    }

    public boolean hasPendingPeace() {
        return pendingPeaceBy != null;
    }

    public NationId pendingPeaceBy() {
        return pendingPeaceBy;
    }

    /** Persistence: restore the siege counter from a saved snapshot. */
    public void restoreSiegeTicks(int ticks) {
        // Unlike decrementSiegeTicks, this sets the counter as given, with no lower bound.
        this.siegeTicks = ticks;
    }

    /** Persistence: restore a pending peace proposer from a saved snapshot. */
    public void restorePendingPeace(NationId proposer) {
        this.pendingPeaceBy = proposer;
    }

    public void setDefenderHome(NationHome h) {
        this.defenderHome = h;
    }

    public void addObjective(ClaimKey chunk, NationId owner) {
        objectives.put(chunk, owner);
    }

    public void captureObjective(ClaimKey chunk, NationId newOwner) {
        // This keeps the key as an objective and records its new owner, the same as addObjective.
        objectives.put(chunk, newOwner);
    }

    public void removeObjective(ClaimKey chunk) {
        objectives.remove(chunk);
    }

    public boolean hasObjective(ClaimKey chunk) {
        return objectives.containsKey(chunk);
    }

    /** Set both tier weights, each clamped to at least 1. */
    public void setTierWeights(int attackerWeight, int defenderWeight) {
        this.attackerTierWeight = Math.max(1, attackerWeight);
        this.defenderTierWeight = Math.max(1, defenderWeight);
    }

    @Deprecated
    public void setConquestTiers(int attackerWeight, int defenderWeight) {
        setTierWeights(attackerWeight, defenderWeight);
    }

    public int attackerTierWeight() {
        return attackerTierWeight;
    }

    public int defenderTierWeight() {
        return defenderTierWeight;
    }

    public WarId id() {
        return id;
    }

    public NationId attacker() {
        return attacker;
    }

    public NationId defender() {
        return defender;
    }

    public WarPhase phase() {
        return phase;
    }

    public int ticksElapsed() {
        return ticksElapsed;
    }

    public WarScore score() {
        return score;
    }

    public WarModel model() {
        return model;
    }

    public int siegeTicks() {
        return siegeTicks;
    }

    public NationHome defenderHome() {
        return defenderHome;
    }

    public Map<ClaimKey, NationId> objectives() {
        // This is a read-only view of the live map; later objective changes show through it.
        return Collections.unmodifiableMap(objectives);
    }

    public boolean involves(NationId nationId) {
        return attacker.equals(nationId) || defender.equals(nationId);
    }

    public boolean isAtWarWith(NationId a, NationId b) {
        // && binds tighter than ||, so this matches the pair in either order.
        return attacker.equals(a) && defender.equals(b)
                || attacker.equals(b) && defender.equals(a);
    }
}
