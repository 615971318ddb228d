package dev.zendenex.nationsandwars.start;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Launch;

/** The start: the game runs console lines with the mod's mixins applied, and a second start loads what the first saved. */
class StartTest {
    @TempDir
    Path world;

    @Test
    void startRunsLinesWithMixinsAndSecondStartLoadsTheWorld() {
        String first = Launch.run(List.of(
                "join alice", "join bob", "join carol",
                "alice: /nation help",
                "alice: /nation create Rome",
                "console: /wn admin nation approve alice",
                "alice: /nation invite bob",
                "bob: /nation accept Rome",
                "bob: /ftbteams party invite carol",
                "alice: /nation role grant Member INVITE_MEMBERS",
                // The teams mod lets only officers invite; the invite-permission mixin hands it to the nation's roles.
                "bob: /ftbteams party invite carol",
                "tick 20",
                "stop"), world);
        assertTrue(first.contains("[alice] === Nation Commands ==="), first);
        assertTrue(first.contains("[bob] You are not allowed to invite players to Rome"), first);
        assertTrue(first.contains("[carol] bob invited you to Rome"), first);

        String second = Launch.run(List.of("join alice", "alice: /nation info", "stop"), world);
        assertTrue(second.contains("[alice] === Rome ===") && second.contains("Members: 2"), second);
    }
}
