package dev.zendenex.nationsandwars.client;

import static dev.zendenex.nationsandwars.client.ClientTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import dev.zendenex.nationsandwars.client.screen.PeaceManagementScreen;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.client.ui.WnConfirmScreen;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

class WarScreensTest {

    private static Minecraft openDashboard(boolean peacePending) {
        Minecraft mc = join();
        sync(peacePending, List.of(), Map.of());
        assertTrue(mc.pressKey("key.nationsandwars.war_dashboard"));
        mc.tick();
        assertInstanceOf(WarDashboardScreen.class, mc.screen);
        return mc;
    }

    @Test
    void dashboardKeyOpensTheWarList() {
        List<String> texts = frameTexts(openDashboard(false));
        assertTrue(texts.containsAll(List.of("Wars (1)", "Rome", "Carthage", "ATK 12", "DEF 5")), texts.toString());
    }

    @Test
    void declareWarPicksAnEnemyConfirmsAndSends() {
        Minecraft mc = openDashboard(false);
        click(mc, "Declare War");
        List<String> texts = frameTexts(mc);
        // Own nation and allies are not offered.
        assertTrue(texts.contains("Carthage") && !texts.contains("Athens") && !texts.contains("Rome"), texts.toString());
        click(mc, "Carthage");
        assertInstanceOf(WnConfirmScreen.class, mc.screen);
        assertTrue(SENT.isEmpty());
        click(mc, "Confirm");
        assertEquals(List.of("war declare Carthage"), SENT);
    }

    @Test
    void peaceScreenProposesAcceptsAndDeclines() {
        Minecraft mc = openDashboard(false);
        click(mc, "Peace");
        assertTrue(frameTexts(mc).contains("Score 12 - 5   [ACTIVE]"));
        click(mc, "Propose Peace");
        assertEquals(List.of("war propose-peace Carthage"), SENT);
        assertInstanceOf(WarDashboardScreen.class, mc.screen);

        mc = openDashboard(true);
        click(mc, "Peace");
        click(mc, "Decline");
        click(mc, "Confirm");
        assertInstanceOf(PeaceManagementScreen.class, mc.screen);
        click(mc, "Accept");
        assertEquals(List.of("war decline-peace", "war accept-peace"), SENT);
    }
}
