package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.server.TestGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's saved data is written under the world folder at stop and read back at the next start. */
class SavedDataRestartTest {
    @Test
    void relationsLogAndNamesComeBackAfterRestart(@TempDir Path world) {
        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.founder("alice", "Rome");
        g.founder("bob", "Carthage");
        g.run(alice, "/nation enemy Carthage");
        g.stop();
        assertTrue(Files.exists(world.resolve("data/wn_diplomacy.dat")));

        g = TestGame.start(world);
        alice = g.join("alice", false);
        assertTrue(g.run(alice, "/nation relations").contains("Enemies: Carthage"));
        assertTrue(g.run(alice, "/nation log").contains("Nation founded by alice"));
        assertTrue(g.console("/wn admin player info bob").contains("bob"));
        g.stop();
    }

    @Test
    void warDeclarationAwaitingApprovalSurvivesRestartAndItsDenialSticks(@TempDir Path world) {
        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.founder("alice", "Rome");
        g.founder("bob", "Carthage");
        g.run(alice, "/war declare Carthage");
        g.stop();

        g = TestGame.start(world);
        assertTrue(g.console("/wn admin war list").contains("Rome vs Carthage"));
        g.console("/wn admin war deny Rome");
        g.stop();

        g = TestGame.start(world);
        assertTrue(g.console("/wn admin war list").contains("No active or pending wars."));
        g.stop();
    }
}
