/*
 * Runs the mod's /nation, /claim, /war and /wn admin trees through the server's real command
 * dispatcher, typed by players and by the console. One test founds a nation through staff approval
 * and claims land; the other checks the dispatcher's own replies for unknown, incomplete,
 * forbidden and out-of-range input, and that tab completion hides the admin branch from
 * non-operators.
 */
package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.TestGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's command trees run through the game's dispatcher as players and the console type them. */
@ExtendWith(TestGame.Started.class)
class CommandDispatchTest {
    @Test
    void nationIsFoundedByCommandAndStaffApproval(TestGame g) {
        ServerPlayer alice = g.join("alice");
        assertTrue(g.run(alice, "/nation create Rome").contains("has been sent to staff for approval"));
        // Approval is keyed by the applicant's name, not by the nation's.
        assertTrue(g.console("/wn admin nation approve alice").contains("Nation 'Rome' approved and created."));
        // The newest message alice received carries the approval notice.
        assertTrue(alice.recentMessages().get(alice.recentMessages().size() - 1).contains("\"Rome\" was approved"));
        assertTrue(g.run(alice, "/nation info").startsWith("[alice] === Rome ==="));
        assertTrue(g.run(alice, "/claim").contains("Chunk claimed for Rome."));
    }

    @Test
    void senderHearsOfUnknownIncompleteForbiddenAndBadCommands(TestGame g) {
        ServerPlayer alice = g.join("alice");
        ServerPlayer admin = g.join("admin");
        // Operator level 4 lets admin pass the permission check on /wn admin.
        g.server.getPlayerList().op(admin.getGameProfile(), 4);
        assertTrue(g.run(alice, "/nation frobnicate").contains("Unknown or incomplete command"));
        assertTrue(g.run(alice, "/war").contains("Unknown or incomplete command"));
        // For a non-operator the admin branch is reported as unknown, not as forbidden.
        assertTrue(g.run(alice, "/wn admin stats").contains("Unknown or incomplete command"));
        assertTrue(g.run(admin, "/wn admin stats").contains("Warring Nations stats"));
        // The argument's minimum of 1 rejects 0 before the command runs.
        assertTrue(g.run(admin, "/wn admin inactive 0").contains("Integer must not be less than 1, found 0"));
        assertEquals(List.of("create"), suggestions(g, alice, "nation cr"));
        assertEquals(List.of(), suggestions(g, alice, "wn ad"));
        assertEquals(List.of("admin"), suggestions(g, admin, "wn ad"));
    }

    /**
     * Asks the dispatcher for completions of a line typed without a slash, as p would send it;
     * join waits for the suggestion future.
     */
    private static List<String> suggestions(TestGame g, ServerPlayer p, String line) {
        return g.server.getCommands().getDispatcher().getCompletionSuggestions(line, p.createCommandSourceStack()).join()
                .getList().stream().map(s -> s.getText()).toList();
    }
}
