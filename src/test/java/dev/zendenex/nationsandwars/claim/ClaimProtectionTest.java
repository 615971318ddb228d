/*
 * Checks claim ownership and the build decision against stores that each test instance builds
 * fresh. The setup is two nations, Rome and Sparta, each created with its own leader, plus a
 * player in no nation, and every check targets one overworld chunk. The first test drives the
 * claim store through a claim, a repeat claim, a rival's claim, a capture and an unclaim. The
 * second steps Sparta's relation to the owner Rome through neutral, enemy, war and alliance, and
 * checks the decision after each step.
 */
package dev.zendenex.nationsandwars.claim;

import dev.zendenex.nationsandwars.diplomacy.DiplomacyStore;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarRegistry;
import dev.zendenex.nationsandwars.war.WarScore;
import dev.zendenex.nationsandwars.war.WarSession;
import dev.zendenex.nationsandwars.war.WarPhase;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import static dev.zendenex.nationsandwars.claim.ClaimProtectionPolicy.Decision.ALLOW;
import static dev.zendenex.nationsandwars.claim.ClaimProtectionPolicy.Decision.DENY;
import static org.junit.jupiter.api.Assertions.*;

/** Claim ownership and who may build in a claimed chunk. */
class ClaimProtectionTest {

    private final ClaimStore claims = new ClaimStore();
    private final NationDirectory nations = new NationDirectory();
    private final WarRegistry wars = new WarRegistry();
    private final DiplomacyStore diplomacy = new DiplomacyStore();
    private final UUID romeLeader = UUID.randomUUID(), spartaLeader = UUID.randomUUID(), loner = UUID.randomUUID();
    /**
     * Field initialisers run in order, so nations is already built when nation() registers Rome
     * and Sparta here.
     */
    private final NationId rome = nation("Rome", romeLeader), sparta = nation("Sparta", spartaLeader);
    private final ClaimKey chunk = ClaimKey.of("minecraft:overworld", 3, -2);

    private NationId nation(String name, UUID leader) {
        NationId id = NationId.random();
        Nation.create(nations, id, name, leader);
        return id;
    }

    /**
     * Fixes the chunk and the four stores, so each check varies only the actor and whether they
     * count as an operator.
     */
    private ClaimProtectionPolicy.Decision mayModify(UUID actor, boolean op) {
        return ClaimProtectionPolicy.mayModify(chunk, actor, claims, nations, wars, diplomacy, op);
    }

    @Test
    void claimsBelongToOneNationAtATime() {
        assertEquals(List.of(new ClaimEvents.Claimed(chunk, rome)), claims.claim(chunk, rome));
        // A repeat claim by the current owner returns an empty event list instead of throwing.
        assertTrue(claims.claim(chunk, rome).isEmpty());
        assertThrows(IllegalStateException.class, () -> claims.claim(chunk, sparta));
        assertThrows(IllegalStateException.class, () -> claims.unclaim(chunk, sparta));

        // Capture hands the chunk to Sparta without an unclaim first; the event lists the old
        // owner and then the new one, so Rome's count drops to 0 and Sparta's rises to 1.
        assertEquals(List.of(new ClaimEvents.Captured(chunk, rome, sparta)), claims.capture(chunk, sparta));
        assertEquals(0, claims.claimCountFor(rome));
        assertEquals(1, claims.claimCountFor(sparta));
        assertEquals(List.of(new ClaimEvents.Unclaimed(chunk, sparta)), claims.unclaim(chunk, sparta));
        assertFalse(claims.isClaimed(chunk));
    }

    @Test
    void onlyOwnersOpsAlliesAndWarEnemiesMayBuild() {
        assertEquals(ALLOW, mayModify(loner, false), "wilderness is open");
        claims.claim(chunk, rome);
        assertEquals(ALLOW, mayModify(romeLeader, false));
        assertEquals(DENY, mayModify(loner, false));
        // The same nationless player who was just denied is allowed once the op flag is true.
        assertEquals(ALLOW, mayModify(loner, true));
        assertEquals(DENY, mayModify(spartaLeader, false), "neutral");

        diplomacy.declareEnemy(sparta, rome);
        assertEquals(DENY, mayModify(spartaLeader, false), "an enemy not at war");
        // The war is restored straight into ACTIVE with a zero score, so no declaration steps run;
        // it is cleared right after so the alliance checks below see no war.
        wars.add(WarSession.restore(WarId.random(), sparta, rome, WarPhase.ACTIVE, 0, WarModel.CHUNK_CAPTURE, WarScore.zero()));
        assertEquals(ALLOW, mayModify(spartaLeader, false), "at war with the owner");
        assertTrue(ClaimProtectionPolicy.environmentalException(rome, Optional.of(sparta), nations, wars, diplomacy));
        wars.clear();

        diplomacy.resetToNeutral(sparta, rome);
        // The request goes from Sparta, and the owner Rome accepts it.
        diplomacy.requestAlly(sparta, rome);
        diplomacy.acceptAlly(rome, sparta);
        assertEquals(ALLOW, mayModify(spartaLeader, false), "an ally");
        // Turning off ally building on the owner flips the same ally from ALLOW to DENY.
        nations.findById(rome).orElseThrow().setAllowAllyBuild(false);
        assertEquals(DENY, mayModify(spartaLeader, false), "an ally the owner keeps out");
    }
}
