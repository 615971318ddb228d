package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.TestGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's saved data is written under the world folder at stop and read back at the next start. */
@ExtendWith(TestGame.Started.class)
class SavedDataRestartTest {
    @Test
    void relationsLogAndNamesComeBackAfterRestart(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.found(g.join("bob"), "Carthage");
        g.run(alice, "/nation enemy Carthage");
        g.restart();
        assertTrue(Files.exists(g.world.resolve("data/wn_diplomacy.dat")));
        alice = g.join("alice");
        assertTrue(g.run(alice, "/nation relations").contains("Enemies: Carthage"));
        assertTrue(g.run(alice, "/nation log").contains("Nation founded by alice"));
        assertTrue(g.console("/wn admin player info bob").contains("bob"));
    }

    @Test
    void warDeclarationAwaitingApprovalSurvivesRestartAndItsDenialSticks(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.found(g.join("bob"), "Carthage");
        g.run(alice, "/war declare Carthage");
        g.restart();
        assertTrue(g.console("/wn admin war list").contains("Rome vs Carthage"));
        g.console("/wn admin war deny Rome");
        g.restart();
        assertTrue(g.console("/wn admin war list").contains("No active or pending wars."));
    }
}
