/*
 * Each test builds a fresh WarWorld, claims chunks for its fixed attacker or defender, declares
 * one war of a chosen model and puts a nation into chosen chunks through the standing map before
 * advancing ticks. With the default declaration cooldown of 2 ticks, the second tick both starts
 * the war and counts as the first capture or siege tick. That is why tick counts below are sums
 * such as declareTicks + captureTicks - 1. Assertions read progress from the capture store, owners
 * from the claim store and the events the bus recorded in seen.
 */
package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationHome;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Chunk captures driven by presence through the tick service and the frontline engine. */
class CaptureTest {

    /**
     * JUnit creates a new test instance per method, so every test starts from its own world with
     * default timings of 2 declare, 3 capture, 4 siege ticks and a score target of 3.
     */
    private final WarWorld w = new WarWorld();

    @Test
    void standingOnAnEnemyChunkCapturesItAndTheScoreWinsTheWar() {
        // Lowered from 3 so that the single capture in this test is enough to end the war.
        w.scoreToWin = 1;
        ClaimKey chunk = w.claimFor(w.def, 0);
        WarSession war = w.declare(WarModel.CHUNK_CAPTURE);
        // WarWorld.tick reports a presence of 1 for this nation in this chunk on every tick until
        // the map changes.
        w.standing.put(chunk, w.att);

        w.tick(w.declareTicks); // the starting tick already counts for the frontline
        CaptureProgress p = w.captures.get(chunk).orElseThrow();
        assertEquals(w.att, p.capturer());
        // After 2 ticks only the starting tick has advanced the capture: 1 of 3 ticks, a fraction
        // of about 0.333.
        assertEquals(1f / w.captureTicks, p.fraction(), 1e-6);
        assertFalse(p.isComplete());

        // Two more ticks bring progress to 3 of 3. Completion moves the claim to the attacker and
        // drops the capture from the store, and with a score target of 1 it ends the war.
        w.tick(w.captureTicks - 1);
        assertEquals(w.att, w.claims.owner(chunk).orElseThrow());
        assertFalse(w.captures.isOngoing(chunk));
        assertEquals(List.of(new CaptureEvents.ChunkCaptureDone(war.id(), chunk, w.def, w.att)),
                w.seen(CaptureEvents.ChunkCaptureDone.class));
        assertEquals(WarEndReason.ATTACKER_WON, w.seen(WarEvents.Ended.class).get(0).reason());
        assertEquals(w.att, w.seen(WarEvents.WarResolved.class).get(0).winner());
        // The ended war is gone from the registry once resolution has run.
        assertTrue(w.wars.findById(war.id()).isEmpty());
    }

    @Test
    void leavingTheChunkInterruptsTheCapture() {
        ClaimKey chunk = w.claimFor(w.def, 0);
        // The same presence-driven capture also runs under the CONQUEST model.
        WarSession war = w.declare(WarModel.CONQUEST);
        w.standing.put(chunk, w.att);
        w.tick(w.declareTicks);
        assertTrue(w.captures.isOngoing(chunk));

        // With nobody standing, the next tick sees presence 0 and drops the capture entirely
        // rather than pausing it.
        w.standing.clear();
        w.tick(1);
        assertFalse(w.captures.isOngoing(chunk));
        assertEquals(List.of(new CaptureEvents.ChunkCaptureInterrupted(war.id(), chunk, w.att)),
                w.seen(CaptureEvents.ChunkCaptureInterrupted.class));
        // An interrupted capture leaves the defender's claim untouched.
        assertEquals(w.def, w.claims.owner(chunk).orElseThrow());
    }

    @Test
    void defenderRetakesAttackerLandInTheSameWar() {
        // Chunk 5 belongs to the attacker, so here the defender is the capturer.
        ClaimKey chunk = w.claimFor(w.att, 5);
        w.declare(WarModel.CHUNK_CAPTURE);
        w.standing.put(chunk, w.def);
        // 2 + 3 - 1 = 4 ticks: the second tick starts the war and, with ticks 3 and 4, makes the 3
        // capture ticks needed.
        w.tick(w.declareTicks + w.captureTicks - 1);
        assertEquals(w.def, w.claims.owner(chunk).orElseThrow());
    }

    @Test
    void endingAWarCancelsItsCapturesInFlight() {
        ClaimKey chunk = w.claimFor(w.def, 0);
        WarSession war = w.declare(WarModel.CHUNK_CAPTURE);
        w.standing.put(chunk, w.att);
        w.tick(w.declareTicks);

        // Publishing Ended runs WarWorld's subscriber, which passes the capture store to the
        // outcome service; that resolution is what clears the capture in flight and records it as
        // interrupted.
        w.bus.publishAll(war.end(WarEndReason.ADMIN_ENDED));
        assertFalse(w.captures.isOngoing(chunk));
        assertEquals(1, w.seen(CaptureEvents.ChunkCaptureInterrupted.class).size());
        // An admin end names no winner.
        assertNull(w.seen(WarEvents.WarResolved.class).get(0).winner());
    }

    @Test
    void progressOverTheRequirementStaysCompleteAndFull() {
        // This test drives the capture store directly, so the chunk needs neither a claim nor a
        // war.
        ClaimKey chunk = ClaimKey.of(WarWorld.OW, 1, 1);
        // With a requirement of 2, one advance gives 1/2, and a third advance overshoots to 3
        // ticks while the fraction stays capped at 1.
        w.captures.start(chunk, w.att, 2);
        w.captures.advance(chunk);
        assertEquals(0.5f, w.captures.get(chunk).orElseThrow().fraction());
        w.captures.advance(chunk);
        CaptureProgress over = w.captures.advance(chunk);
        assertEquals(3, over.ticks());
        assertTrue(over.isComplete());
        assertEquals(1f, over.fraction());
        // Advancing a chunk with no capture started is an error, not an implicit start.
        assertThrows(IllegalStateException.class, () -> w.captures.advance(ClaimKey.of(WarWorld.OW, 9, 9)));
    }

    @Test
    void objectivesWarEndsOnlyWhenTheAttackerHasTakenEveryObjective() {
        ClaimKey a = w.claimFor(w.def, 0), b = w.claimFor(w.def, 1);
        WarSession war = w.declare(WarModel.OBJECTIVES);
        // Both objectives are recorded as held by the defender from the outset.
        war.addObjective(a, w.def);
        war.addObjective(b, w.def);
        // 3 ticks: the war is active for 2 of them while the defender still holds both objectives.
        w.tick(w.declareTicks + 1);
        assertEquals(WarPhase.ACTIVE, war.phase(), "objectives start with the defender: no win for holding them");

        w.standing.put(a, w.att);
        // 3 ticks of attacker presence capture objective a, and the objective map then names the
        // attacker, but one of two objectives does not win.
        w.tick(w.captureTicks);
        assertEquals(w.att, war.objectives().get(a));
        assertEquals(WarPhase.ACTIVE, war.phase());
        w.standing.put(b, w.att);
        // Taking b as well completes the set and ends the war for the attacker.
        w.tick(w.captureTicks);
        assertEquals(WarEndReason.ATTACKER_WON, w.seen(WarEvents.Ended.class).get(0).reason());
    }

    @Test
    void holdingTheSiegeHomeWinsAndAnnexesIt() {
        ClaimKey home = w.claimFor(w.def, 2);
        WarSession war = w.declare(WarModel.SIEGE);
        // With 16-block chunks, block x 35 and z 5 fall in chunk (2, 0), the chunk claimed above,
        // so standing there means holding the home.
        war.setDefenderHome(NationHome.of(WarWorld.OW, 2 * 16 + 3, 64, 5));
        // After this single tick the war is still declared.
        w.tick(w.declareTicks - 1);

        w.standing.put(home, w.att);
        // These 3 ticks, the first of which starts the war, leave the hold counter at 3, one short
        // of 4.
        w.tick(w.siegeTicks - 1);
        w.standing.clear();
        w.tick(1);
        // 3 - 1 = 2: one empty tick costs one point instead of resetting the counter.
        assertEquals(w.siegeTicks - 2, war.siegeTicks(), "an empty home lowers the hold counter");
        assertEquals(WarPhase.ACTIVE, war.phase());

        w.standing.put(home, w.att);
        // 2 more ticks raise the counter from 2 to 4, the hold target, ending the war as an
        // attacker win.
        w.tick(2);
        WarEvents.WarResolved resolved = w.seen(WarEvents.WarResolved.class).get(0);
        assertEquals(WarEndReason.ATTACKER_WON, resolved.reason());
        // A siege win annexes the home chunk, so its claim passes to the attacker.
        assertEquals(1, resolved.chunksAnnexed());
        assertEquals(w.att, w.claims.owner(home).orElseThrow());
    }
}
