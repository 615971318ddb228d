/*
 * Runs with the mod's mixins so FTB Teams parties and FTB Chunks claims drive nations. A party
 * made by command becomes a nation after one tick, and party joins and leaves change its members.
 * Claims stop at the nation's cap both through /claim and inside the claims mod, and claimed
 * blocks stay protected from outsiders and from a rival nation until that rival is at war with the
 * owner. The last test runs a scripted session with Launch.run in a temporary world and checks the
 * lines it prints for explosions and pistons.
 */
package dev.zendenex.nationsandwars.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.api.ClaimResult;
import dev.ftb.mods.ftbchunks.data.ChunkTeamDataImpl;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.zendenex.nationsandwars.TestGame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import standin.Launch;

/** The teams and claims jobs in the started game, with the mod's mixins applied. */
@ExtendWith(TestGame.StartedWithMixins.class)
class FtbJobsTest {

    @Test
    void partyBecomesNationAndFollowsJoinsAndLeaves(TestGame game) {
        ServerPlayer alice = game.join("alice");
        ServerPlayer bob = game.join("bob");
        game.run(alice, "/ftbteams party create Rome");
        // The nation for the new party appears only after a tick.
        game.tick(1);
        assertTrue(game.run(alice, "/nation info").contains("Members: 1 |"));

        game.run(alice, "/ftbteams party invite bob");
        game.run(bob, "/ftbteams party join Rome");
        // Joining the party makes bob a member of Rome.
        assertTrue(game.run(bob, "/nation info").contains("=== Rome ===\n"));
        assertTrue(game.run(alice, "/nation info").contains("Members: 2 |"));
        // Deleting the top role moves its holders to the role that is then top: the team's officers.
        game.run(alice, "/nation promote bob");
        game.run(alice, "/nation role delete Officer Member");
        // Bob's team rank follows his nation role after the deletion.
        assertEquals(TeamRank.OFFICER, FTBTeamsAPI.api().getManager().getTeamForPlayerID(alice.getUUID())
                .orElseThrow().getRankForPlayer(bob.getUUID()));

        // Leaving the party also removes bob from the nation.
        game.run(bob, "/ftbteams party leave");
        assertTrue(game.run(bob, "/nation info").contains("You are not in a nation"));
        assertTrue(game.run(alice, "/nation info").contains("Members: 1 |"));
    }

    @Test
    void claimsStopAtTheNationAndSoloCaps(TestGame game) {
        ServerPlayer alice = game.join("alice");
        game.run(alice, "/ftbteams party create Rome");
        game.tick(1);
        // Block x i * 16 + 8 lies in chunk i, so this claims chunks 0 to 7 along z chunk 0.
        for (int i = 0; i < 8; i++) {
            alice.teleportTo(game.server.overworld(), i * 16 + 8, 64, 8, 0, 0);
            assertTrue(game.run(alice, "/claim").contains("Chunk claimed for Rome."));
        }
        // Chunk 8 would be the ninth claim, one past the cap of 8.
        alice.teleportTo(game.server.overworld(), 8 * 16 + 8, 64, 8, 0, 0);
        assertTrue(game.run(alice, "/claim").contains("Claim limit reached (8)"));
        // The claims mod itself refuses past the nation's cap.
        Team rome = FTBTeamsAPI.api().getManager().getTeamForPlayerID(alice.getUUID()).orElseThrow();
        ChunkTeamDataImpl romeData = ClaimedChunkManagerImpl.getInstance().getOrCreateData(rome);
        // Claiming through the claims mod's own team data, bypassing /claim, is refused for lack
        // of power.
        assertEquals(ClaimResult.StandardProblem.NOT_ENOUGH_POWER,
                romeData.claim(alice.createCommandSourceStack(), new ChunkDimPos(Level.OVERWORLD, 8, 0), false));

        // A player without a nation gets the solo cap from the claims mod, and the mod's hint.
        ServerPlayer bob = game.join("bob");
        ChunkTeamDataImpl bobData = ClaimedChunkManagerImpl.getInstance()
                .getOrCreateData(FTBTeamsAPI.api().getManager().getTeamForPlayerID(bob.getUUID()).orElseThrow());
        // Bob has no nation: his first claim succeeds and his second is refused, the solo cap
        // being one.
        assertTrue(bobData.claim(bob.createCommandSourceStack(), new ChunkDimPos(Level.OVERWORLD, 0, 5), false).isSuccess());
        assertFalse(bobData.claim(bob.createCommandSourceStack(), new ChunkDimPos(Level.OVERWORLD, 0, 6), false).isSuccess());
        assertTrue(bob.recentMessages().get(bob.recentMessages().size() - 1).contains("1-claim limit for players without a nation"));
        // Rome's 8 chunks plus bob's 1; refused claims are not stored.
        assertEquals(9, ClaimedChunkManagerImpl.getInstance().getAllClaimedChunks().size());
    }

    @Test
    void outsiderCannotBreakInAClaimButAnEnemyAtWarCan(TestGame game) {
        ServerPlayer alice = game.join("alice");
        ServerPlayer bob = game.join("bob");
        ServerPlayer carol = game.join("carol");
        game.run(alice, "/ftbteams party create Rome");
        game.run(bob, "/ftbteams party create Carthage");
        game.tick(1);
        game.run(alice, "/claim");
        BlockPos wall = new BlockPos(3, 64, 3);
        BlockPos gate = new BlockPos(4, 64, 3);
        assertTrue(alice.placeBlock(wall, Blocks.STONE.defaultBlockState()));
        assertTrue(alice.placeBlock(gate, Blocks.STONE.defaultBlockState()));

        // carol belongs to no nation and can neither break nor place in Rome's claim.
        assertFalse(carol.destroyBlock(wall));
        assertFalse(carol.placeBlock(new BlockPos(5, 64, 3), Blocks.DIRT.defaultBlockState()));
        // bob leads Carthage but is not yet at war with Rome, so the wall holds.
        assertFalse(bob.destroyBlock(wall));
        assertFalse(game.server.overworld().getBlockState(wall).isAir());

        game.run(bob, "/war declare Rome");
        game.console("/wn admin war approve Carthage");
        // Once the war is approved bob may break, while carol still may not.
        assertTrue(bob.destroyBlock(wall));
        assertFalse(carol.destroyBlock(gate));
    }

    @Test
    void explosionsAndPistonsSpareAClaimUntilItsOwnerIsAtWar(@TempDir Path world) {
        String out = Launch.run(List.of(
                "join alice", "join bob",
                "alice: /ftbteams party create Rome", "bob: /ftbteams party create Carthage", "tick 1",
                "alice: /claim", "tp bob 24 64 3", "bob: /claim",
                "place alice 15 64 3 minecraft:stone", "place bob 17 64 3 minecraft:stone",
                "explode 18 65 3 by bob",
                "place bob 16 64 3 minecraft:stone",
                "push 17 64 3 west",
                // A row in Rome's chunk ending at the border lands in Carthage's claim when pushed east.
                "place alice 15 64 10 minecraft:stone", "push 14 64 10 east",
                "bob: /war declare Rome", "console: /wn admin war approve Carthage",
                "push 17 64 3 west",
                "explode 15 65 3 by bob",
                "stop"), world);
        // Rome's chunk ends at x 15 and bob's claim starts at x 16. Before the war the blast at 18
        // removes only bob's own block at 17; alice's at 15 survives.
        assertTrue(out.contains("* explosion at 18 65 3 destroyed 1 block(s)"), out);
        // Pushing west from 17 would move bob's block at 16 into Rome's claim, so the piston is
        // stopped.
        assertTrue(out.contains("* piston at 17 64 3 was stopped"), out);
        // After the war the same push moves both blocks at 16 and 15.
        assertTrue(out.contains("* piston at 17 64 3 pushed 2 block(s) west"), out);
        // Before the war, pushing east from 14 would move alice's block at 15 into Carthage's
        // claim, so this piston is stopped too.
        assertTrue(out.contains("* piston at 14 64 10 was stopped"), out);
        // After the war the blast at 15 destroys two blocks inside Rome's claim.
        assertTrue(out.contains("* explosion at 15 65 3 destroyed 2 block(s)"), out);
    }
}
