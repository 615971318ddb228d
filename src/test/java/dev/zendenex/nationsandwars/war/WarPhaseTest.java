/*
 * Tests walk single wars between WarWorld's attacker and defender through approval, the
 * declaration cooldown, the active phase and the end, using the same tick service and bus the
 * world wires up. Events returned by WarSession methods reach the bus only when a test publishes
 * them. Only a published Ended event triggers resolution through WarWorld's subscriber, so several
 * tests read the returned lists directly instead. The timings used below are 2 declaration ticks,
 * 10 end ticks and a score target of 3.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.api.DomainEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** A war's phases as the tick service drives them, and how each end reason resolves. */
class WarPhaseTest {

    private final WarWorld w = new WarWorld();

    @Test
    void declaredWarStartsAfterCooldownAndTimesOutAsDefenderWin() {
        // Approval is off by default, so the declaration is DECLARED at once.
        WarSession war = w.declare(WarModel.CHUNK_CAPTURE);
        assertEquals(WarPhase.DECLARED, war.phase());
        assertTrue(w.wars.areAtWar(w.def, w.att), "a declared war counts as ongoing");

        // With declareTicks at 2, the first tick leaves the war declared and the second starts it.
        w.tick(1);
        assertEquals(WarPhase.DECLARED, war.phase());
        w.tick(1);
        assertEquals(WarPhase.ACTIVE, war.phase());
        assertEquals(0, war.ticksElapsed(), "the end timer counts from the start");
        // The start records the phase change before Started.
        assertEquals(List.of(new WarEvents.PhaseChanged(war.id(), WarPhase.DECLARED, WarPhase.ACTIVE),
                        new WarEvents.Started(war.id(), w.att, w.def)),
                w.seen.stream().filter(e -> e instanceof WarEvents.PhaseChanged || e instanceof WarEvents.Started).toList());

        // With endTicks at 10, the war still runs after 9 active ticks, and the tenth times it
        // out.
        w.tick(w.endTicks - 1);
        assertEquals(WarPhase.ACTIVE, war.phase());
        w.tick(1);
        assertEquals(WarPhase.ENDED, war.phase());
        assertTrue(w.wars.findById(war.id()).isEmpty(), "an ended war leaves the registry");
        assertEquals(WarEndReason.TIMEOUT, w.seen(WarEvents.Ended.class).get(0).reason());
        WarEvents.WarResolved resolved = w.seen(WarEvents.WarResolved.class).get(0);
        // A timeout counts as a defender win.
        assertEquals(w.def, resolved.winner());
        assertEquals(w.att, resolved.loser());
        // Resolution also updates each nation's war tally in the directory.
        assertEquals(1, w.nations.findById(w.def).orElseThrow().warsWon());
        assertEquals(1, w.nations.findById(w.att).orElseThrow().warsLost());
    }

    @Test
    void warAwaitingApprovalIsNotOngoingUntilApproved() {
        // Turns requireWarApproval on before declaring, so declare yields PENDING_APPROVAL.
        w.approval = true;
        WarSession war = w.declare(WarModel.CHUNK_CAPTURE);
        assertEquals(WarPhase.PENDING_APPROVAL, war.phase());
        assertEquals(1, w.seen(WarEvents.PendingApproval.class).size());
        assertFalse(w.wars.areAtWar(w.att, w.def));
        assertTrue(w.wars.pendingWarBetween(w.def, w.att).isPresent());
        // While a war is pending for this pair, another declaration throws even with a different
        // model.
        assertThrows(IllegalStateException.class, () -> w.declare(WarModel.SIEGE), "one declaration per pair");

        w.tick(5);
        assertEquals(WarPhase.PENDING_APPROVAL, war.phase(), "a pending war does not tick");
        assertThrows(IllegalStateException.class, war::start);

        // Approval moves the war to DECLARED and emits Declared.
        w.bus.publishAll(war.approve());
        assertEquals(WarPhase.DECLARED, war.phase());
        assertEquals(1, w.seen(WarEvents.Declared.class).size());
        // A second approval throws because the war is no longer pending.
        assertThrows(IllegalStateException.class, war::approve);
    }

    @Test
    void deniedWarEndsWithoutPhaseOrEndEvents() {
        w.approval = true;
        WarSession war = w.declare(WarModel.CHUNK_CAPTURE);
        // The denial events are returned, not published, so the test inspects the list, which
        // holds only ApprovalDenied.
        List<DomainEvent> events = war.deny();
        assertEquals(List.of(new WarEvents.ApprovalDenied(war.id(), w.att, w.def)), events);
        assertEquals(WarPhase.ENDED, war.phase());
        assertFalse(war.phase().isOngoing());
    }

    @Test
    void negotiatedWarWaitsForATreatyInsteadOfTimingOut() {
        WarSession war = w.declare(WarModel.NEGOTIATED);
        // 12 ticks: 2 to start plus the 10 that would time out another model; NEGOTIATED moves to
        // peace talks instead.
        w.tick(w.declareTicks + w.endTicks);
        assertEquals(WarPhase.PEACE_NEGOTIATION, war.phase());
        w.tick(w.endTicks * 2);
        assertEquals(WarPhase.PEACE_NEGOTIATION, war.phase(), "negotiation never times out");
        assertTrue(w.wars.allActive().contains(war), "treaty commands still find the war");

        assertThrows(IllegalStateException.class, () -> war.acceptPeace(w.def), "nothing proposed yet");
        w.bus.publishAll(war.proposePeace(w.att));
        // The first proposal was published, so repeating it returns no events.
        assertTrue(war.proposePeace(w.att).isEmpty(), "a repeated proposal is a no-op");
        assertThrows(IllegalStateException.class, () -> war.acceptPeace(w.att), "own proposal");
        w.bus.publishAll(war.acceptPeace(w.def));

        // Acceptance ends the war with PEACE_TREATY and no winner.
        assertEquals(WarPhase.ENDED, war.phase());
        assertTrue(war.end(WarEndReason.ADMIN_ENDED).isEmpty(), "the first reason stands");
        WarEvents.WarResolved resolved = w.seen(WarEvents.WarResolved.class).get(0);
        assertEquals(WarEndReason.PEACE_TREATY, resolved.reason());
        assertNull(resolved.winner());
    }

    @Test
    void declinedPeaceClearsTheProposal() {
        // The proposal's events are dropped here; only the session state matters.
        WarSession war = w.declare(WarModel.CHUNK_CAPTURE);
        war.proposePeace(w.def);
        // The attacker, who did not propose, declines, and the event names the side that declined.
        assertEquals(List.of(new WarEvents.PeaceDeclined(war.id(), w.att)), war.declinePeace(w.att));
        assertFalse(war.hasPendingPeace());
        // With the proposal cleared, there is nothing left to accept.
        assertThrows(IllegalStateException.class, () -> war.acceptPeace(w.def));
    }

    @ParameterizedTest
    @EnumSource(WarEndReason.class)
    void eachEndReasonPicksItsWinner(WarEndReason reason) {
        // Each reason ends a war that is still DECLARED, with no ticks run.
        WarSession war = w.declare(WarModel.CHUNK_CAPTURE);
        w.bus.publishAll(war.end(reason));
        WarEvents.WarResolved resolved = w.seen(WarEvents.WarResolved.class).get(0);
        // The switch names every WarEndReason constant with no default, so a new constant will not
        // compile until it is given a winner here.
        var expected = switch (reason) {
            case ATTACKER_WON -> w.att;
            case DEFENDER_WON, TIMEOUT -> w.def;
            case PEACE_TREATY, ADMIN_ENDED, NATION_DISBANDED -> null;
        };
        assertEquals(expected, resolved.winner());
        // The loser is the side that did not win, or null when no winner is named.
        assertEquals(expected == null ? null : (expected.equals(w.att) ? w.def : w.att), resolved.loser());
        assertEquals(reason, resolved.reason());
    }

    @Test
    void scoreThresholdEndsTheWarForTheSideThatReachesIt() {
        WarSession war = w.declare(WarModel.ATTRITION);
        w.tick(w.declareTicks);
        // 2 of the 3 points keep the war active, and the next point reaches the target and ends it
        // as a defender win.
        w.bus.publishAll(war.awardScore(w.def, w.scoreToWin - 1, w));
        assertEquals(WarPhase.ACTIVE, war.phase());
        w.bus.publishAll(war.awardScore(w.def, 1, w));
        assertEquals(WarEndReason.DEFENDER_WON, w.seen(WarEvents.Ended.class).get(0).reason());
        // The second recorded score change shows 0 for the attacker and 3 for the defender.
        assertEquals(new CaptureEvents.WarScoreChanged(war.id(), 0, w.scoreToWin),
                w.seen(CaptureEvents.WarScoreChanged.class).get(1));
    }
}
