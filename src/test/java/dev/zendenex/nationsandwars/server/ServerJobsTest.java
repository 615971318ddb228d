/*
 * Checks the mod's server-side behaviour inside a started TestGame. Each test joins players, runs
 * chat commands, advances ticks, posts NeoForge events or rewrites the server config file. It then
 * checks player names, health and position, whether events were cancelled, or the client state
 * filled in by sync. The tests advance ticks before reading name changes, teleports and synced
 * state. Tests that change the config restart the game so the TOML file is read again.
 */
package dev.zendenex.nationsandwars.server;

import dev.zendenex.nationsandwars.TestGame;
import dev.zendenex.nationsandwars.network.WnClientState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Server jobs run as the game drives them: names, protection, home teleport, config file, packets. */
@ExtendWith(TestGame.Started.class)
class ServerJobsTest {
    @Test
    void nationTagPrefixesChatAndTabListNames(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        // Before any tag is set, the tab-list name is null.
        assertNull(alice.getTabListDisplayName());
        g.run(alice, "/nation tag ROM");
        // One tick passes before the tag shows in the chat and tab-list names.
        g.tick(1);
        assertEquals("[ROM] alice", alice.getDisplayName().getString());
        assertEquals("[ROM] alice", alice.getTabListDisplayName().getString());
    }

    @Test
    void friendlyFireAndMobGriefInClaimsAreStopped(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        ServerPlayer bob = g.found(g.join("bob"), "Carthage");
        ServerPlayer carol = g.join("carol");
        g.run(alice, "/nation setjoin open");
        g.run(carol, "/nation join Rome");
        // carol joined Rome through open joining, so alice's hit on her is refused; bob, in
        // another nation, takes the hit.
        assertFalse(carol.hurt(new DamageSource("player", alice), 4));
        assertTrue(bob.hurt(new DamageSource("player", alice), 4));
        // 4 damage from the default 20 health leaves 16.
        assertEquals(16f, bob.getHealth());

        g.run(alice, "/claim");
        // A bare LivingEntity named zombie is enough to post the mob block events below.
        LivingEntity zombie = new LivingEntity(g.server.overworld()) {
            @Override
            public Component getName() {
                return Component.literal("zombie");
            }
        };
        // alice claimed the chunk she stands in; block (3, 64, 3) lies in chunk (0, 0), since 3 >>
        // 4 = 0, and (40, 64, 40) lies in chunk (2, 2), since 40 >> 4 = 2.
        BlockPos inClaim = new BlockPos(3, 64, 3);
        BlockPos outside = new BlockPos(40, 64, 40);
        // Mob block breaking is cancelled inside the claim and left alone outside it, and farmland
        // trampling inside the claim is cancelled too.
        assertTrue(NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(zombie, inClaim, Blocks.STONE.defaultBlockState())).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(zombie, outside, Blocks.STONE.defaultBlockState())).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(g.server.overworld(), inClaim,
                Blocks.FARMLAND.defaultBlockState(), zombie)).isCanceled());
    }

    @Test
    void homeTeleportWarmsUpAndDamageCancelsIt(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.run(alice, "/nation home set");
        // Moving alice to the Nether means the teleport has to cross dimensions.
        alice.teleportTo(g.server.getLevel(net.minecraft.world.level.Level.NETHER), 100, 70, 100, 0, 0);
        g.run(alice, "/nation home go");
        g.tick(10);
        // Damage ten ticks into the warm-up cancels the teleport, so 120 ticks later she is still
        // at x 100 in the Nether.
        assertTrue(alice.hurt(new DamageSource("generic", null), 2));
        g.tick(120);
        assertEquals(100, alice.getX());

        // A second attempt with no damage finishes within 120 ticks at the home block (0, 64, 0)
        // in the overworld.
        g.run(alice, "/nation home go");
        g.tick(120);
        assertEquals(g.server.overworld(), alice.level());
        assertEquals(new BlockPos(0, 64, 0), alice.blockPosition());
        assertTrue(alice.recentMessages().contains("[alice:bar] Teleported to nation home."));
    }

    @Test
    void serverConfigFileIsWrittenWithDefaultsAndReadAtNextStart(TestGame g) throws Exception {
        // Stopping the game writes the config file with its defaults under serverconfig in the
        // world folder.
        g.stop();
        Path file = g.world.resolve("serverconfig/nationsandwars-server.toml");
        String text = Files.readString(file);
        assertTrue(text.contains("[war]") && text.contains("requireNationApproval = true"));
        // With nation approval turned off and the game restarted, /nation create takes effect at
        // once, so info shows Rome without an admin approve.
        Files.writeString(file, text.replace("requireNationApproval = true", "requireNationApproval = false"));
        g.restart();
        ServerPlayer alice = g.join("alice");
        g.run(alice, "/nation create Rome");
        assertTrue(g.run(alice, "/nation info").startsWith("[alice] === Rome ==="));
    }

    @Test
    void syncReachesTheLocalClient(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        // Clearing the client state first means the nation name read below can only come from a
        // sync sent after the tag command.
        WnClientState.clear();
        g.run(alice, "/nation tag ROM");
        g.tick(1);
        assertEquals(Optional.of("Rome"), WnClientState.get().ownNationName());
    }

    @Test
    void placedWarObjectiveBlockBecomesAnObjectiveOfTheWar(TestGame g) throws Exception {
        Path config = g.world.resolve("serverconfig/nationsandwars-server.toml");
        // Replaces the whole config with objective-model war settings, no approval and no
        // cooldown, so the declaration becomes an active war within the two ticks below.
        Files.writeString(config, "[war]\nwarModel = \"OBJECTIVES\"\nrequireWarApproval = false\ndeclarationCooldownTicks = 0\n");
        g.restart();
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.found(g.join("bob"), "Carthage");
        g.run(alice, "/war declare Carthage");
        g.tick(2);
        Block objective = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("nationsandwars:war_objective"));
        // Block (40, 64, 40) is in chunk (2, 2), and the expected objective entry reports that
        // chunk, held by the war's defender.
        assertTrue(alice.placeBlock(new BlockPos(40, 64, 40), objective.defaultBlockState()));
        g.tick(1);
        // Reads the first active war from the synced client state after one more tick.
        WnClientState.WarEntry war = WnClientState.get().activeWars().get(0);
        assertEquals(List.of(new WnClientState.ObjectiveEntry("minecraft:overworld", 2, 2, war.defender())), war.objectives());
    }
}
