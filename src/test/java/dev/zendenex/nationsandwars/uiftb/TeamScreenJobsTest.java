/*
 * Drives the teams mod's "my team" screen in a game started with the mod's mixins. Tests open the
 * screen, click buttons and menu entries by their text, type into prompts, and press keys by code.
 * They then check the current screen's class name, the texts drawn in the last frame, pixel
 * colours, or the chat a player received. Server changes show on the open screen only after
 * g.tick, and several tests check that the screen rebuilds itself from the sync rather than being
 * reopened.
 */
package dev.zendenex.nationsandwars.uiftb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.FTBTeamsClient;
import dev.zendenex.nationsandwars.TestGame;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The teams mod's "my team" screen with the mod's Nation button, dashboard and member tiles. */
@ExtendWith(TestGame.StartedWithMixins.class)
class TeamScreenJobsTest {

    /** alice, on the client, leads Rome; bob is its member. */
    private static void romeWithBob(TestGame g) {
        // romeWithBob ends with one tick so the membership reaches the client before any screen
        // opens.
        ServerPlayer alice = g.join("alice");
        ServerPlayer bob = g.join("bob");
        g.found(alice, "Rome");
        g.run(alice, "/nation invite bob");
        g.run(bob, "/nation accept Rome");
        g.tick(1);
    }

    @Test
    void nationMenuOpensScreensPromptsAndConfirms(TestGame g) {
        romeWithBob(g);
        ServerPlayer alice = g.player("alice");

        FTBTeamsClient.openMyTeamScreen();
        // The Nation button opens a menu, and its entries are clicked by their label.
        g.clickButton("Nation");
        g.click("Leaderboard");
        assertEquals("WnNationLeaderboardScreen", g.screen());
        // Clicking a nation's row on the leaderboard opens that nation's records.
        g.click("Rome");
        assertEquals("WnNationRecordsScreen", g.screen());

        FTBTeamsClient.openMyTeamScreen();
        g.clickButton("Nation");
        // The chat entry opens a text prompt; typing, then pressing key 257, sends the text as
        // nation chat and returns to the team screen.
        g.click("Nation Chat...");
        assertEquals("EditConfigScreen", g.screen());
        g.mc.type("hello");
        g.mc.press(257, 0);
        assertTrue(TestGame.heard(alice, "[Rome] alice: hello"), alice.recentMessages().toString());
        assertEquals("MyTeamScreen", g.screen());

        g.clickButton("Nation");
        g.click("Set Home Here");
        assertTrue(TestGame.heard(alice, "Nation home set at your position."));

        // A yes/no item runs only after Yes.
        g.clickButton("Nation");
        // Step Down first shows a yes/no prompt saying leadership passes to the most senior
        // remaining member; bob is the only other member, so he becomes leader after Yes.
        g.click("Step Down");
        assertTrue(g.texts().contains("most senior remaining member."), g.texts().toString());
        g.click("Yes");
        assertTrue(TestGame.heard(alice, "You stepped down. bob is now the leader."));

        // The open screen follows the sync: now a member, alice is offered Leave instead of Disband.
        g.tick(1);
        // After the tick, alice is no longer leader, so the menu offers Leave and no longer offers
        // Disband.
        g.clickButton("Nation");
        List<String> menu = g.texts();
        assertTrue(menu.contains("Leave Nation") && !menu.contains("Disband Nation"), menu.toString());
    }

    @Test
    void withoutANationTheMenuLeadsToTheEntryScreenAndFollowsTheFounding(TestGame g) {
        ServerPlayer alice = g.join("alice");
        FTBTeamsClient.openMyTeamScreen();
        g.clickButton("Nation");
        // Without a nation, the menu has no War Room and offers the entry screen instead.
        assertFalse(g.texts().contains("War Room"));
        g.click("Nation...");
        assertEquals("WnNationEntryScreen", g.screen());

        FTBTeamsClient.openMyTeamScreen();
        // The nation is founded while the team screen stays open, and the screen is checked after
        // one tick.
        g.found(alice, "Rome");
        g.tick(1);
        // No reopening: the sync rebuilt the open screen with the dashboard, at 9/10 of the window.
        assertEquals(640 * 9 / 10, g.gui().width);
        // The dashboard's war header shows a count of zero for the new nation.
        assertTrue(g.texts().contains("ACTIVE WARS (0)"));
        g.clickButton("Nation");
        g.click("War Room");
        assertEquals("WarDashboardScreen", g.screen());
    }

    @Test
    void dashboardTabsAndButtonsAct(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.tick(1);
        FTBTeamsClient.openMyTeamScreen();
        // The header line shows the new nation's member, claim and ally counts, and the status
        // line reads "At peace.".
        assertTrue(g.texts().containsAll(List.of("Rome", "Members 1   Claims 0/8   Allies 0", "At peace.")), g.texts().toString());
        g.click("Territory & Roles");
        assertTrue(g.texts().containsAll(List.of("No home set.", "Your role: Leader")), g.texts().toString());
        // Set Home on the Territory & Roles tab sets the home where alice stands; one tick later
        // the tab shows it at (0, 0) in the overworld.
        g.click("Set Home");
        assertTrue(TestGame.heard(alice, "Nation home set at your position."));
        g.tick(1);
        assertTrue(g.texts().contains("Home: overworld (0, 0)"), g.texts().toString());
        g.click("Manage Roles");
        assertEquals("WnNationRolesScreen", g.screen());
    }

    @Test
    void memberTilesShowRoleStripeTooltipAndNationMenu(TestGame g) {
        romeWithBob(g);
        ServerPlayer bob = g.player("bob");
        FTBTeamsClient.openMyTeamScreen();
        // Member tiles are found by player name; texts() draws a frame before the stripe pixel is
        // read.
        Widget aliceTile = g.button("alice");
        g.texts();
        // The leader's tile has the gold stripe along its left edge.
        assertEquals(0xFFCFA33A, g.pixel(aliceTile.getX(), aliceTile.getY() + 4));

        Widget bobTile = g.button("bob");
        // Hovering inside bob's tile shows his role and the date he joined in the tooltip.
        g.hover(bobTile.getX() + 20, bobTile.getY() + 5);
        List<String> tooltip = g.texts();
        assertTrue(tooltip.contains("Member") && tooltip.stream().anyMatch(t -> t.startsWith("Member since ")), tooltip.toString());

        // Clicking a member's tile as leader offers Promote, Transfer Leadership and Kick; Kick
        // asks for Yes, and then bob is told he was kicked.
        g.clickButton("bob");
        assertTrue(g.texts().containsAll(List.of("Promote", "Transfer Leadership", "Kick")), g.texts().toString());
        g.click("Kick");
        g.click("Yes");
        assertTrue(TestGame.heard(bob, "[Nations] You were kicked from 'Rome'."), bob.recentMessages().toString());
    }

    @Test
    void teamsPagesLeadToTheModsScreensAndCreatePartyShowsTheNationName(TestGame g) {
        ServerPlayer alice = g.join("alice");
        FTBTeamsClient.openMyTeamScreen();
        // Create Party shows a suggested name built from the player's name, "alice's Nation".
        g.clickButton("Create Party");
        assertTrue(g.texts().contains("alice's Nation"), g.texts().toString());
        // An empty name takes the ghost text: the party, and with it the nation, is "alice's Nation".
        g.click("Create");
        assertTrue(TestGame.heard(alice, "Created party alice's Nation"), alice.recentMessages().toString());
        g.tick(1);

        FTBTeamsClient.openMyTeamScreen();
        // The mod's theme draws the library's panels (member list background).
        g.texts();
        assertEquals(0xFF14181F, g.pixel(g.gui().getX() + 50, g.gui().getY() + 200));
        // From the teams pages, Manage Allies opens the mod's diplomacy screen and Settings opens
        // its nation settings screen.
        g.clickButton("Manage Allies");
        assertEquals("DiplomacyScreen", g.screen());
        FTBTeamsClient.openMyTeamScreen();
        g.clickButton("Settings");
        assertEquals("WnNationSettingsScreen", g.screen());
    }

    @Test
    void dashboardListsOnlyTheNationsOwnWars(TestGame g) {
        ServerPlayer alice = g.join("alice");
        ServerPlayer bob = g.join("bob");
        g.found(alice, "Rome");
        g.found(bob, "Carthage");
        g.found(g.join("carol"), "Athens");
        // Two approved wars both have Athens as the defender; only Rome's war may appear on
        // alice's dashboard.
        g.run(bob, "/war declare Athens");
        g.console("/wn admin war approve Carthage");
        g.run(alice, "/war declare Athens");
        g.console("/wn admin war approve Rome");
        g.tick(1);
        FTBTeamsClient.openMyTeamScreen();
        List<String> texts = g.texts();
        assertTrue(texts.containsAll(List.of("ACTIVE WARS (1)", "Rome vs Athens", "\u2694 Athens")), texts.toString());
        assertFalse(texts.contains("Carthage vs Athens") || texts.contains("\u2694 Carthage"), texts.toString());
        // Exactly one Propose Peace button is drawn, matching the one listed war.
        assertEquals(1, texts.stream().filter("Propose Peace"::equals).count());
    }

    @Test
    void renameTakesANameWithSpaces(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.tick(1);
        FTBTeamsClient.openMyTeamScreen();
        g.clickButton("Nation");
        g.click("Rename Nation");
        // Presses key 259 once per character of "Rome", types the new name and presses key 257;
        // the confirmation shows the space replaced by an underscore.
        for (int i = 0; i < "Rome".length(); i++) g.mc.press(259, 0);
        g.mc.type("Iron Crown");
        g.mc.press(257, 0);
        assertTrue(TestGame.heard(alice, "Nation renamed to 'Iron_Crown'."), alice.recentMessages().toString());
    }

    @Test
    void leaderCyclesAMembersRoleClickAfterClick(TestGame g) {
        romeWithBob(g);
        ServerPlayer alice = g.player("alice");
        FTBTeamsClient.openMyTeamScreen();
        g.click("Territory & Roles");
        g.click("Manage Roles");
        // The Assign chip shows bob's current role; each click moves him to the other role, first
        // from Member to Officer and then back, and the roster checks each step.
        g.click("Assign");
        g.click("Assign: Member");
        assertTrue(g.run(alice, "/nation roster").contains("[OFFICER] bob"));
        // No sync in between: the chip follows the click on its own.
        g.click("Assign: Officer");
        assertTrue(g.run(alice, "/nation roster").contains("[MEMBER] bob"));
    }
}
