/*
 * Tests the war dashboard key, the declare-war picker and the peace screen against SyncedWar
 * snapshots. Before each test the local player is replaced by one whose packet listener appends
 * every outgoing command to sent and then forwards it to the original listener. Tests can
 * therefore assert exactly which commands each screen sends and at which click.
 */
package dev.zendenex.nationsandwars.client;

import static dev.zendenex.nationsandwars.client.SyncedWar.sync;
import static org.junit.jupiter.api.Assertions.*;

import dev.zendenex.nationsandwars.TestGame;
import dev.zendenex.nationsandwars.client.screen.PeaceManagementScreen;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The war dashboard, declaration and peace screens on the local client, over a synced war. */
@ExtendWith(TestGame.Started.class)
class WarScreensTest {
    TestGame g;
    /** The commands the client sent (they go on to the server). */
    final List<String> sent = new ArrayList<>();

    @BeforeEach
    void join(TestGame g) {
        this.g = g;
        g.join("alice");
        Minecraft mc = g.mc;
        ClientPacketListener server = mc.player.connection;
        // The original listener is read into server before mc.player is replaced, so the new
        // listener can still forward commands to it.
        mc.player = new LocalPlayer(mc, mc.level, mc.player.getGameProfile(), new ClientPacketListener(command -> {
            sent.add(command);
            server.sendCommand(command);
        }, server.registryAccess()));
    }

    /**
     * The snapshot is installed before the key press so the dashboard opens on that war state.
     */
    private void openDashboard(boolean peacePending) {
        sync(peacePending, List.of(), Map.of());
        assertTrue(g.mc.pressKey("key.nationsandwars.war_dashboard"));
        // The key press only takes effect on the next client tick, which opens the screen.
        g.mc.tick();
        assertInstanceOf(WarDashboardScreen.class, g.mc.screen);
    }

    @Test
    void dashboardKeyOpensTheWarList() {
        openDashboard(false);
        List<String> texts = g.texts();
        // "ATK 12" and "DEF 5" come from the war entry's two scores.
        assertTrue(texts.containsAll(List.of("Wars (1)", "Rome", "Carthage", "ATK 12", "DEF 5")), texts.toString());
    }

    @Test
    void declareWarPicksAnEnemyConfirmsAndSends() {
        openDashboard(false);
        g.click("Declare War");
        List<String> texts = g.texts();
        // Own nation and allies are not offered.
        assertTrue(texts.contains("Carthage") && !texts.contains("Athens") && !texts.contains("Rome"), texts.toString());
        g.click("Carthage");
        assertInstanceOf(WnConfirmScreen.class, g.mc.screen);
        // Choosing a target only opens the confirmation; nothing is sent until Confirm.
        assertTrue(sent.isEmpty());
        g.click("Confirm");
        // Commands are recorded without the leading slash.
        assertEquals(List.of("war declare Carthage"), sent);
    }

    @Test
    void peaceScreenProposesAcceptsAndDeclines() {
        openDashboard(false);
        g.click("Peace");
        assertTrue(g.texts().contains("Score 12 - 5   [ACTIVE]"));
        g.click("Propose Peace");
        // Proposing peace is sent at once, without a confirmation, and returns to the dashboard.
        assertEquals(List.of("war propose-peace Carthage"), sent);
        assertInstanceOf(WarDashboardScreen.class, g.mc.screen);

        // Clearing sent leaves only the second half's commands; the resync with peacePending true
        // makes the screen offer Accept and Decline.
        sent.clear();
        openDashboard(true);
        g.click("Peace");
        g.click("Decline");
        // Confirming the decline returns to the peace screen, so Accept can be clicked there next.
        g.click("Confirm");
        assertInstanceOf(PeaceManagementScreen.class, g.mc.screen);
        g.click("Accept");
        assertEquals(List.of("war decline-peace Carthage", "war accept-peace Carthage"), sent);
    }
}
