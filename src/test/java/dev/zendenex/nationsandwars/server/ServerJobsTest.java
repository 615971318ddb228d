package dev.zendenex.nationsandwars.server;

import dev.architectury.networking.NetworkManager;
import dev.zendenex.nationsandwars.network.BannerPackets;
import dev.zendenex.nationsandwars.network.WnNetworkIOImpl;
import dev.zendenex.nationsandwars.network.WnClientState;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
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
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Server jobs run as the game drives them: names, protection, home teleport, config file, packets. */
class ServerJobsTest {
    @Test
    void nationTagPrefixesChatAndTabListNames(@TempDir Path world) {
        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.founder("alice", "Rome");
        assertNull(alice.getTabListDisplayName());
        g.run(alice, "/nation tag ROM");
        g.tick(1);
        assertEquals("[ROM] alice", alice.getDisplayName().getString());
        assertEquals("[ROM] alice", alice.getTabListDisplayName().getString());
        g.stop();
    }

    @Test
    void friendlyFireAndMobGriefInClaimsAreStopped(@TempDir Path world) {
        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.founder("alice", "Rome");
        ServerPlayer bob = g.founder("bob", "Carthage");
        ServerPlayer carol = g.join("carol", false);
        g.run(alice, "/nation setjoin open");
        g.run(carol, "/nation join Rome");
        assertFalse(carol.hurt(new DamageSource("player", alice), 4));
        assertTrue(bob.hurt(new DamageSource("player", alice), 4));
        assertEquals(16f, bob.getHealth());

        g.run(alice, "/claim");
        LivingEntity zombie = new LivingEntity(g.server.overworld()) {
            @Override
            public Component getName() {
                return Component.literal("zombie");
            }
        };
        BlockPos inClaim = new BlockPos(3, 64, 3);
        BlockPos outside = new BlockPos(40, 64, 40);
        assertTrue(NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(zombie, inClaim, Blocks.STONE.defaultBlockState())).isCanceled());
        assertFalse(NeoForge.EVENT_BUS.post(new LivingDestroyBlockEvent(zombie, outside, Blocks.STONE.defaultBlockState())).isCanceled());
        assertTrue(NeoForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(g.server.overworld(), inClaim,
                Blocks.FARMLAND.defaultBlockState(), zombie)).isCanceled());
        g.stop();
    }

    @Test
    void homeTeleportWarmsUpAndDamageCancelsIt(@TempDir Path world) {
        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.founder("alice", "Rome");
        g.run(alice, "/nation home set");
        alice.teleportTo(g.server.getLevel(net.minecraft.world.level.Level.NETHER), 100, 70, 100, 0, 0);
        g.run(alice, "/nation home go");
        g.tick(10);
        assertTrue(alice.hurt(new DamageSource("generic", null), 2));
        g.tick(120);
        assertEquals(100, alice.getX());

        g.run(alice, "/nation home go");
        g.tick(120);
        assertEquals(g.server.overworld(), alice.level());
        assertEquals(new BlockPos(0, 64, 0), alice.blockPosition());
        assertTrue(alice.recentMessages().contains("[alice:bar] Teleported to nation home."));
        g.stop();
    }

    @Test
    void serverConfigFileIsWrittenWithDefaultsAndReadAtNextStart(@TempDir Path world) throws Exception {
        TestGame.start(world).stop();
        Path file = world.resolve("serverconfig/nationsandwars-server.toml");
        String text = Files.readString(file);
        assertTrue(text.contains("[war]") && text.contains("requireNationApproval = true"));
        Files.writeString(file, text.replace("requireNationApproval = true", "requireNationApproval = false"));

        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.join("alice", false);
        g.run(alice, "/nation create Rome");
        assertTrue(g.run(alice, "/nation info").startsWith("[alice] === Rome ==="));
        g.stop();
    }

    @Test
    void syncReachesTheLocalClientAndBannerSaveReachesTheServer(@TempDir Path world) {
        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.founder("alice", "Rome");
        NetworkManager.setLocalClient(alice.getUUID());
        WnNetworkIOImpl.install(); // the mod's transport, in case another test in this JVM swapped it
        try {
            WnClientState.clear();
            g.run(alice, "/nation tag ROM");
            g.tick(1);
            assertEquals(Optional.of("Rome"), WnClientState.get().ownNationName());

            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
            RegistryFriendlyByteBuf payload = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
            payload.writeVarInt(0);
            for (int i = 0; i < 512; i++) payload.writeInt(0xFF336699);
            buf.writeByteArray(payload.copyReadable());
            NetworkManager.sendToServer(BannerPackets.SAVE_ID, buf);
            assertTrue(alice.recentMessages().get(alice.recentMessages().size() - 1)
                    .startsWith("[alice] [WN] Your banner has been submitted for staff approval."));
        } finally {
            NetworkManager.setLocalClient(null);
            g.stop();
        }
    }

    @Test
    void placedWarObjectiveBlockBecomesAnObjectiveOfTheWar(@TempDir Path world) throws Exception {
        Path config = world.resolve("serverconfig/nationsandwars-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[war]\nwarModel = \"OBJECTIVES\"\nrequireWarApproval = false\ndeclarationCooldownTicks = 0\n");
        TestGame g = TestGame.start(world);
        ServerPlayer alice = g.founder("alice", "Rome");
        g.founder("bob", "Carthage");
        NetworkManager.setLocalClient(alice.getUUID());
        WnNetworkIOImpl.install();
        try {
            g.run(alice, "/war declare Carthage");
            g.tick(2);
            Block objective = BuiltInRegistries.BLOCK.get(ResourceLocation.parse("nationsandwars:war_objective"));
            assertTrue(alice.placeBlock(new BlockPos(40, 64, 40), objective.defaultBlockState()));
            g.tick(1);
            WnClientState.WarEntry war = WnClientState.get().activeWars().get(0);
            assertEquals(List.of(new WnClientState.ObjectiveEntry("minecraft:overworld", 2, 2, war.defender())), war.objectives());
        } finally {
            NetworkManager.setLocalClient(null);
            g.stop();
        }
    }
}
