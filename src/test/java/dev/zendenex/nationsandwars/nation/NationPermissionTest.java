/*
 * Checks nation permissions through the nation API alone, with no running game. Each test founds
 * Rome in the directory held by the test instance, then adds members, promotes them or edits
 * roles, and checks can(), outranks() and the returned events. Calls that change state return a
 * list of events, and a call that changes nothing returns an empty list; the tests use that empty
 * list to detect a no-op. The last test covers hex colour parsing and reading back a NationId from
 * its text.
 */
package dev.zendenex.nationsandwars.nation;

import org.junit.jupiter.api.Test;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import static dev.zendenex.nationsandwars.nation.NationPermission.*;
import static org.junit.jupiter.api.Assertions.*;

/** Who may do what in a nation: the leader, the seeded roles, and roles edited by the nation. */
class NationPermissionTest {

    /**
     * JUnit builds a new instance for each test method, so every test starts with its own empty
     * directory and a newly founded Rome.
     */
    private final NationDirectory nations = new NationDirectory();
    private final UUID leader = UUID.randomUUID(), alice = UUID.randomUUID(), bob = UUID.randomUUID();
    /**
     * Field initialisers run in declaration order, so nations and leader already exist when found
     * is called here.
     */
    private final Nation rome = found("Rome", leader);

    /**
     * Nation.create registers the nation in the directory and its return value is ignored; the
     * nation is then read back by id, and orElseThrow fails the test if it was not stored.
     */
    private Nation found(String name, UUID founder) {
        NationId id = NationId.random();
        Nation.create(nations, id, name, founder);
        return nations.findById(id).orElseThrow();
    }

    @Test
    void leaderHoldsEveryPermissionAndNewMembersStartAsMember() {
        // The loop runs over every constant, so any permission added later is checked for the
        // leader without editing this line.
        for (NationPermission p : NationPermission.values()) assertTrue(rome.can(leader, p), p.name());

        // Adding a member returns exactly one MemberAdded event, and it names the role "Member".
        assertEquals(List.of(new NationEvents.MemberAdded(rome.id(), alice, "Member")), rome.addMember(nations, alice));
        // Collects the permissions alice actually holds as a new member; the only one is
        // ACCESS_ADMIN_CHEST.
        assertEquals(EnumSet.of(ACCESS_ADMIN_CHEST),
                EnumSet.copyOf(List.of(NationPermission.values()).stream().filter(p -> rome.can(alice, p)).toList()));
        assertFalse(rome.can(UUID.randomUUID(), ACCESS_ADMIN_CHEST), "outsiders hold nothing");
        // alice already belongs to Rome, so founding a second nation for her throws.
        assertThrows(IllegalStateException.class, () -> found("Carthage", alice), "one nation per player");
    }

    @Test
    void promotionToOfficerGrantsTheOfficerSeedOnly() {
        rome.addMember(nations, alice);
        // One promotion lifts alice from Member to Officer; the two lists below separate what the
        // Officer seed grants from what it withholds.
        rome.promote(nations, alice);
        for (NationPermission p : List.of(INVITE_MEMBERS, KICK_MEMBERS, CLAIM_LAND, UNCLAIM_LAND, SET_HOME,
                ACCESS_ADMIN_CHEST, MANAGE_APPLICANTS, SET_MOTD)) {
            assertTrue(rome.can(alice, p), p.name());
        }
        for (NationPermission p : List.of(PROMOTE_MEMBERS, DECLARE_WAR, MANAGE_DIPLOMACY, MANAGE_SETTINGS, MANAGE_ROLES)) {
            assertFalse(rome.can(alice, p), p.name());
        }
        // Promoting alice a second time throws, and so does promoting the leader.
        assertThrows(IllegalStateException.class, () -> rome.promote(nations, alice), "already most senior");
        assertThrows(IllegalStateException.class, () -> rome.promote(nations, leader));
    }

    @Test
    void editedRolesChangeWhatTheirHoldersMayDo() {
        rome.addMember(nations, alice);
        rome.addMember(nations, bob);
        // lowestRank returns the seeded Member role, since the event below names it "Member".
        NationCustomRole member = rome.roles().lowestRank();

        assertEquals(List.of(new NationEvents.RolePermissionChanged(rome.id(), "Member", DECLARE_WAR, true)),
                rome.setRolePermission(member.id(), DECLARE_WAR, true));
        // Setting the same value again returns no event.
        assertTrue(rome.setRolePermission(member.id(), DECLARE_WAR, true).isEmpty(), "no change, no event");
        assertTrue(rome.can(bob, DECLARE_WAR));

        // The new role has only MANAGE_DIPLOMACY; renaming it changes nothing but the case and
        // still returns RoleRenamed with the old and new names.
        rome.createRole("Marshal", EnumSet.of(MANAGE_DIPLOMACY));
        NationCustomRole marshal = rome.roles().byName("Marshal").orElseThrow();
        assertEquals(List.of(new NationEvents.RoleRenamed(rome.id(), "Marshal", "marshal")),
                rome.renameRole(marshal.id(), "marshal"), "a change of case only is a rename");
        rome.setRole(nations, alice, marshal.id());
        assertTrue(rome.can(alice, MANAGE_DIPLOMACY));
        assertFalse(rome.can(alice, DECLARE_WAR));
        // bob still holds Member and outranks alice on Marshal, so the newly created role sits
        // below Member.
        assertTrue(rome.outranks(bob, alice), "a new role is added below the others");

        // Marshal still has a holder, so deleting it with a null replacement throws.
        assertThrows(IllegalStateException.class, () -> rome.deleteRole(nations, marshal.id(), null));
        // alice moves to Member, which has held DECLARE_WAR since the edit above.
        rome.deleteRole(nations, marshal.id(), member.id());
        assertTrue(rome.can(alice, DECLARE_WAR), "holders move to the replacement role");
    }

    @Test
    void colourCommandsParseBothHexForms() {
        // "12ab9f" and "#12AB9F" give the same colour; argb carries FF as the alpha byte, and
        // toHex writes uppercase digits after '#'.
        assertEquals(0xFF12AB9F, NationColor.fromHex("12ab9f").argb());
        assertEquals("#12AB9F", NationColor.fromHex("#12AB9F").toHex());
        // Rejected inputs: five digits, seven digits, non-hex letters, a leading minus and the
        // empty string.
        for (String bad : List.of("12ab9", "#1234567", "zzzzzz", "-12345", "")) {
            assertThrows(IllegalArgumentException.class, () -> NationColor.fromHex(bad), bad);
        }
        // The first setColor returns one event; the second gives the same colour written with '#',
        // so it counts as equal and returns nothing.
        assertEquals(1, rome.setColor(NationColor.fromHex("112233")).size());
        assertTrue(rome.setColor(NationColor.fromHex("#112233")).isEmpty(), "same colour, no event");
        // NationId.toString produces the UUID text, so an id saved as a string parses back to the
        // same UUID.
        assertEquals(rome.id().value(), UUID.fromString(rome.id().toString()), "saved ids read back");
    }
}
