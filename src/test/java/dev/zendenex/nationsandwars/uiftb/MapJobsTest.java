package dev.zendenex.nationsandwars.uiftb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.zendenex.nationsandwars.TestGame;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The claims mod's large map and minimap with the mod's relation colours, claim popup and icons. */
@ExtendWith(TestGame.StartedWithMixins.class)
class MapJobsTest {

    /** Rome (alice, local) is allied with Athens and at enmity with Carthage. */
    private static void politics(TestGame g) {
        ServerPlayer alice = g.join("alice");
        ServerPlayer bob = g.join("bob");
        ServerPlayer carol = g.join("carol");
        g.found(alice, "Rome");
        g.found(bob, "Athens");
        g.found(carol, "Carthage");
        g.console("/wn admin claim at minecraft:overworld 0 0 Rome");
        g.console("/wn admin claim at minecraft:overworld -2 0 Athens");
        g.console("/wn admin claim at minecraft:overworld 2 -2 Carthage");
        g.run(alice, "/nation ally request Athens");
        g.run(bob, "/nation ally accept Rome");
        g.run(alice, "/nation enemy Carthage");
        g.run(alice, "/nation home set");
        g.tick(1);
    }

    @Test
    void mapTintsClaimsByRelationAndClaimClickOpensDiplomacy(TestGame g) {
        politics(g);
        FTBChunksClient.openLargeMap();
        g.texts();
        // One block a pixel, the player (0.5, 0.5) in the middle of the map area (320, 188): a claim's
        // border is drawn in its colour, so the top row of each chunk shows it.
        int romeColor = 0xFF000000 | FTBTeamsAPI.api().getManager().getTeamForPlayerID(g.mc.player.getUUID())
                .orElseThrow().getProperty(TeamProperties.COLOR).rgb();
        assertEquals(romeColor, g.pixel(320 + 10, 188 - 1));
        assertEquals(0xFF8AC77D, g.pixel(320 - 33, 188 - 1));
        assertEquals(0xFFEF8A7D, g.pixel(320 + 31, 188 - 33));

        g.hover(327, 195);
        assertTrue(g.texts().contains("Rome (Home)"), g.texts().toString());

        g.mc.click(290, 195, 0);
        assertTrue(g.texts().containsAll(List.of("Athens", "Relation: Allied", "Members: 1")), g.texts().toString());
        g.click("Open Diplomacy");
        assertEquals("DiplomacyScreen", g.screen());

        // While alice captures a Carthage chunk, the map shows the capture where she stands.
        ServerPlayer alice = g.player("alice");
        g.run(alice, "/war declare Carthage");
        g.console("/wn admin war approve Rome");
        g.tp(g.player("carol"), 500, 500);
        g.tick(2401);
        g.tp(alice, 40, -24);
        g.tick(1);
        FTBChunksClient.openLargeMap();
        g.hover(320, 188);
        assertTrue(g.texts().stream().anyMatch(t -> t.startsWith("Capturing: Rome (")), g.texts().toString());
    }

    @Test
    void minimapNamesTheZoneInItsRelationColour(TestGame g) {
        politics(g);
        ServerPlayer alice = g.player("alice");
        g.tp(alice, -24, 8);
        assertTrue(g.shows(0xFF8AC77D, zoneName(g, "Athens")));
        g.tp(alice, 40, -24);
        assertTrue(g.shows(0xFFEF8A7D, zoneName(g, "Carthage")));
        g.tp(alice, 8, 8);
        assertTrue(g.shows(0xFF84B1F0, zoneName(g, "Rome")));
    }

    @Test
    void teammatesNametagsTakeTheNationColour(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        ServerPlayer bob = g.join("bob");
        g.join("carol");
        g.run(alice, "/nation color #3366CC");
        g.run(alice, "/nation invite bob");
        g.run(bob, "/nation accept Rome");
        g.tp(bob, 20, 8);
        g.tick(1);
        assertTrue(g.shows(0xFF3366CC, drawn(g, "bob")));
        assertFalse(g.shows(0xFF3366CC, drawn(g, "carol")));
    }

    private static GuiGraphics.DrawnText drawn(TestGame g, String text) {
        g.texts();
        return g.mc.lastFrameTexts().stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
    }

    /** Where the minimap's zone line shows the name (the HUD chip elsewhere shows the own name too). */
    private static GuiGraphics.DrawnText zoneName(TestGame g, String name) {
        g.texts();
        return g.mc.lastFrameTexts().stream().filter(t -> t.text().equals(name) && t.x() > 500).findFirst()
                .orElseThrow(() -> new AssertionError("no zone name " + name + " in " + g.texts()));
    }
}
