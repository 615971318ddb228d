/*
 * Checks the HUD, capture sync, session reset, claim-entry notices and border particles on the
 * local client. Most tests install a SyncedWar snapshot straight into WnClientState with sync
 * instead of going through the server, and each joins alice first so a client player and level
 * exist. One test instead restarts the server with a written config and reads capture progress and
 * war time from WnClientState after real ticks.
 */
package dev.zendenex.nationsandwars.client;

import static dev.zendenex.nationsandwars.client.SyncedWar.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.zendenex.nationsandwars.TestGame;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The mod's HUD and territory hooks on the local client, over a synced war. */
@ExtendWith(TestGame.Started.class)
class HudAndTerritoryTest {

    @Test
    void hudShowsNationWarsPeaceOfferAndCaptures(TestGame g) {
        g.join("alice");
        Minecraft mc = g.mc;
        // peacePending true adds the peace notice, and the capture entry for chunk (3, 4) at
        // fraction 0.5 produces the "Capturing: Rome (3,4)" line.
        sync(true, List.of(new WnClientState.CaptureEntry("minecraft:overworld", 3, 4, ROME, 0.5f)), Map.of());
        List<String> texts = g.texts();
        assertTrue(texts.containsAll(List.of("Rome", "\u2694 Rome vs Carthage", "12 - 5",
                "\u2708 PEACE PENDING: /war accept-peace", "Capturing: Rome (3,4)")), texts.toString());
        // With the GUI hidden no war line may be drawn; the flag is set back afterwards so the
        // client draws normally again.
        mc.options.hideGui = true;
        assertTrue(g.texts().stream().noneMatch(t -> t.contains("Carthage")));
        mc.options.hideGui = false;
    }

    @Test
    void captureProgressAndTheWarClockReachTheClientEverySecond(TestGame g) throws Exception {
        // captureTicksBase 60 makes a capture take 60 ticks, and with approval off and no cooldown
        // bob's declaration starts the war at once; the config is only read on restart.
        Files.writeString(g.world.resolve("serverconfig/nationsandwars-server.toml"),
                "[war]\nrequireWarApproval = false\ndeclarationCooldownTicks = 0\ncaptureTicksBase = 60\n");
        g.restart();
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        ServerPlayer bob = g.found(g.join("bob"), "Carthage");
        g.run(alice, "/claim");
        g.run(bob, "/war declare Rome");
        g.tp(bob, 8, 8);
        // If sync reaches the client once a second, the newest state after 45 ticks is from tick
        // 40 or later, so the checks ask for at least 40/60 of the capture and 40 war ticks rather
        // than 45.
        g.tick(45);
        WnClientState.CaptureEntry capture = WnClientState.get().activeCaptures().get(0);
        assertTrue(capture.fraction() >= 40 / 60f, capture.toString());
        assertTrue(WnClientState.get().activeWars().get(0).ticks() >= 40);
    }

    @Test
    void leavingTheWorldForgetsTheOldNationAndWars(TestGame g) {
        g.join("alice");
        // Claim keys are "dimension:chunkX:chunkZ", so this marks chunk (1, 0), blocks x 16 to 31,
        // as Carthage's.
        sync(false, List.of(), Map.of("minecraft:overworld:1:0", CARTHAGE));
        g.leave(g.player("alice"));
        assertTrue(WnClientState.get().claimOwners().isEmpty());
        // Rejoining without a new sync must draw neither nation's name.
        g.join("alice");
        assertTrue(g.texts().stream().noneMatch(t -> t.contains("Rome") || t.contains("Carthage")));
    }

    @Test
    void enteringAnotherNationsClaimNamesItOnTheActionBar(TestGame g) {
        g.join("alice");
        Minecraft mc = g.mc;
        // Chunk 1 belongs to Carthage, shown as Enemy through the war, and chunk 2 to Athens,
        // which has the ALLY relation in the snapshot.
        sync(false, List.of(), Map.of("minecraft:overworld:1:0", CARTHAGE, "minecraft:overworld:2:0", ATHENS));
        // Block (8, 8) lies in chunk (0, 0), which the snapshot gives no owner.
        mc.setPlayerPosition(Level.OVERWORLD, 8, 64, 8);
        mc.tick();
        // The first check only remembers where the player stands.
        assertNull(mc.overlayMessage());
        // x 20 is in chunk 1 (20 / 16 = 1), so crossing into it names Carthage.
        mc.setPlayerPosition(Level.OVERWORLD, 20, 64, 8);
        mc.tick();
        assertEquals("\u2691 Carthage  (Enemy)", mc.overlayMessage().getString());
        // x 36 is in chunk 2, Athens's.
        mc.setPlayerPosition(Level.OVERWORLD, 36, 64, 8);
        mc.tick();
        assertEquals("\u2691 Athens  (Allied)", mc.overlayMessage().getString());
        assertTrue(g.texts().contains("\u2691 Athens  (Allied)"));
    }

    @Test
    void borderParticlesMarkTheNearEdgeInTheNeighboursColour(TestGame g) {
        g.join("alice");
        Minecraft mc = g.mc;
        sync(false, List.of(), Map.of("minecraft:overworld:1:0", CARTHAGE));
        // (14, 4) is in unowned chunk (0, 0), two blocks from its east edge at x 16, where
        // Carthage's chunk begins.
        mc.setPlayerPosition(Level.OVERWORLD, 14, 64, 4);
        for (int i = 0; i < 40; i++) mc.tick();
        List<ClientLevel.Particle> particles = mc.level.particles();
        // Only the east edge borders other land and is near: 9 columns of 5.
        assertEquals(45, particles.size());
        for (ClientLevel.Particle p : particles) {
            // x 16.0 is the line between chunk 0 and chunk 1.
            assertEquals(16.0, p.x());
            var c = ((DustParticleOptions) p.options()).getColor();
            // Rebuilds a 24-bit RGB value from the dust colour's 0 to 1 floats; 0x3355CC is
            // Carthage's colour in SyncedWar.
            assertEquals(0x3355CC, Math.round(c.x() * 255) << 16 | Math.round(c.y() * 255) << 8 | Math.round(c.z() * 255));
        }
    }
}
