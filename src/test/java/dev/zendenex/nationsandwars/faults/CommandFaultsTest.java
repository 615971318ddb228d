/*
 * Runs war and nation commands through TestGame and checks that their results show in later
 * command output. It covers the war history line for a peace treaty and an admin ending, win and
 * loss records after a forced win, claim XP, a member's join time, and the admin's pending and
 * player listings. In these tests each war is approved from the console right after it is
 * declared, keyed by the attacker's name.
 */
package dev.zendenex.nationsandwars.faults;

import dev.zendenex.nationsandwars.TestGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;


import static org.junit.jupiter.api.Assertions.assertTrue;

/** Commands whose results must reach the stored nations, the war outcome and the admin's screen (issue 8). */
@ExtendWith(TestGame.Started.class)
class CommandFaultsTest {
    @Test
    void everyWarEndingIsResolvedIntoHistoryAndWarRecords(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        ServerPlayer bob = g.found(g.join("bob"), "Carthage");
        g.run(alice, "/war declare Carthage");
        g.console("/wn admin war approve Rome");
        g.run(alice, "/war propose-peace Carthage");
        // With no nation named, accept-peace answers bob's single pending proposal.
        g.run(bob, "/war accept-peace");
        assertTrue(g.run(alice, "/war history").contains("Rome vs Carthage [CHUNK_CAPTURE] - ended in peace treaty"));

        g.run(bob, "/war declare Rome");
        g.console("/wn admin war approve Carthage");
        // History lists the attacker first, so this war reads "Carthage vs Rome".
        g.console("/war end Rome");
        assertTrue(g.run(alice, "/war history").contains("Carthage vs Rome [CHUNK_CAPTURE] - ended in admin ended"));

        g.run(alice, "/war declare Carthage");
        g.console("/wn admin war approve Rome");
        // The peace and the admin ending before it add nothing to the records, so one forced win
        // reads 1W - 0L for Rome and 0W - 1L for Carthage.
        g.console("/wn admin war forcewin Rome");
        assertTrue(g.run(alice, "/nation info").contains("War record: 1W - 0L"));
        assertTrue(g.run(bob, "/nation info").contains("War record: 0W - 1L"));
    }

    @Test
    void peaceCommandsAnswerTheOtherSidesProposalOnly(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        ServerPlayer bob = g.found(g.join("bob"), "Carthage");
        ServerPlayer carol = g.found(g.join("carol"), "Athens");
        g.run(alice, "/war declare Athens");
        g.console("/wn admin war approve Rome");
        g.run(alice, "/war propose-peace Athens");
        // Rome made the only offer in its war with Athens, so Rome has nothing of the other side's
        // to accept.
        assertTrue(g.run(alice, "/war accept-peace").contains("No pending peace proposal in your wars."));

        g.run(bob, "/war declare Rome");
        g.console("/wn admin war approve Carthage");
        g.run(bob, "/war propose-peace Rome");
        // Carthage's offer is the only one from another side, so the unnamed decline answers it.
        assertTrue(g.run(alice, "/war decline-peace").contains("Peace proposal declined."));
        // With offers in both wars, the named nation's offer is the one answered.
        g.run(carol, "/war decline-peace");
        g.run(carol, "/war propose-peace Rome");
        g.run(bob, "/war propose-peace Rome");
        // Naming Carthage answers its offer and leaves Athens's open.
        assertTrue(g.run(alice, "/war accept-peace Carthage").contains("Peace treaty signed."));
        assertTrue(g.run(alice, "/war history").contains("Carthage vs Rome [CHUNK_CAPTURE] - ended in peace treaty"));
        // The war with Athens is still on after the treaty with Carthage.
        assertTrue(g.run(alice, "/war status").contains("Rome vs Athens"));
    }

    @Test
    void claimXpAndAnAcceptedMembersJoinTimeAreStored(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.run(alice, "/claim");
        // The single claim gives Rome 10 xp.
        assertTrue(g.run(alice, "/nation info").contains("(10 xp)"));

        ServerPlayer bob = g.join("bob");
        g.run(alice, "/nation invite bob");
        g.run(bob, "/nation accept");
        // Accepting the invite stores bob's join time, which the roster shows as "just now".
        assertTrue(g.run(alice, "/nation roster").contains("bob (online) - joined just now"));
    }

    @Test
    void adminListingsPrintUsableCommandsAndPlainTimes(TestGame g) {
        ServerPlayer bob = g.join("bob");
        g.run(bob, "/nation create Carthage");
        String pending = g.console("/wn admin nation pending");
        // The pending listing names the applicant in a ready-to-run approve command.
        assertTrue(pending.contains("Carthage - /wn admin nation approve bob"), pending);

        // Removing bob from the player list takes him offline, so the info line gives his
        // last-seen time.
        g.server.getPlayerList().remove(bob);
        String info = g.console("/wn admin player info bob");
        assertTrue(info.contains("(last seen just now)"), info);
    }
}
