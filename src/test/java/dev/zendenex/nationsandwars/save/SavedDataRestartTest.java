/*
 * Checks that the mod's saved data survives a server restart and that a bad saved entry does not
 * stop the rest from loading. The first two tests drive a started TestGame with commands and call
 * restart() between steps. The third builds DiplomacyStore and NationDirectory directly, writes
 * them to NBT with the saved-data classes, edits the tags by hand, and loads them into fresh
 * stores.
 */
package dev.zendenex.nationsandwars.save;

import dev.zendenex.nationsandwars.TestGame;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyStore;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.nio.file.Files;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's saved data is written under the world folder at stop and read back at the next start. */
@ExtendWith(TestGame.Started.class)
class SavedDataRestartTest {
    @Test
    void relationsLogAndNamesComeBackAfterRestart(TestGame g) {
        // Each test receives a started TestGame from the extension; found makes the joined player
        // lead a new nation.
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.found(g.join("bob"), "Carthage");
        g.run(alice, "/nation enemy Carthage");
        // restart stops the server, which writes the saved data, then starts it again; the check
        // below confirms the diplomacy file is under the world's data folder.
        g.restart();
        assertTrue(Files.exists(g.world.resolve("data/wn_diplomacy.dat")));
        // alice joins again after the restart before running commands.
        alice = g.join("alice");
        assertTrue(g.run(alice, "/nation relations").contains("Enemies: Carthage"));
        // The founding log entry and bob's player record are read back as well as the enmity.
        assertTrue(g.run(alice, "/nation log").contains("Nation founded by alice"));
        assertTrue(g.console("/wn admin player info bob").contains("bob"));
    }

    @Test
    void warDeclarationAwaitingApprovalSurvivesRestartAndItsDenialSticks(TestGame g) {
        ServerPlayer alice = g.found(g.join("alice"), "Rome");
        g.found(g.join("bob"), "Carthage");
        // With approval required, the declaration waits as pending, and the restart must keep it
        // listed.
        g.run(alice, "/war declare Carthage");
        g.restart();
        assertTrue(g.console("/wn admin war list").contains("Rome vs Carthage"));
        // Denying the war and restarting again shows that a removal is saved too, not only an
        // addition.
        g.console("/wn admin war deny Rome");
        g.restart();
        assertTrue(g.console("/wn admin war list").contains("No active or pending wars."));
    }

    @Test
    void anUnreadableEntryIsSkippedAndTheRestStillLoads() {
        NationId rome = NationId.random(), carthage = NationId.random(), athens = NationId.random();
        DiplomacyStore store = new DiplomacyStore();
        store.declareEnemy(rome, carthage);
        store.requestAlly(rome, athens);
        // Writes the real store to NBT, then puts a relation at the front of the list whose state
        // name is not one the store writes.
        CompoundTag diplomacy = new DiplomacySavedData(store).writeNbt(new CompoundTag());
        CompoundTag renamed = new CompoundTag();
        renamed.putString("low", rome.value().toString());
        renamed.putString("high", athens.value().toString());
        renamed.putString("state", "RIVAL");
        diplomacy.getList("relations", Tag.TAG_COMPOUND).add(0, renamed);
        DiplomacyStore loaded = new DiplomacyStore();
        DiplomacySavedData.load(diplomacy, loaded);
        // The loaded store matches the original, so the bad entry was skipped and every later
        // entry still loaded, including the pending ally request.
        assertEquals(store.snapshot(), loaded.snapshot());
        assertTrue(loaded.hasPendingAllyRequest(rome, athens));

        // Rome's entry fails on a later member after keeping bob, who leads Carthage in the next entry.
        UUID alice = UUID.randomUUID(), bob = UUID.randomUUID();
        NationDirectory nations = new NationDirectory();
        Nation.create(nations, rome, "Rome", alice);
        nations.findById(rome).orElseThrow().addMember(nations, bob);
        Nation.create(nations, carthage, "Carthage", UUID.randomUUID());
        // The test does not rely on the written order of nations: it finds Rome by name, then
        // rebuilds the list with Rome first and Carthage second.
        ListTag saved = new NationSavedData(nations).writeNbt(new CompoundTag()).getList("nations", Tag.TAG_COMPOUND);
        int romeAt = saved.getCompound(0).getString("name").equals("Rome") ? 0 : 1;
        CompoundTag romeTag = saved.getCompound(romeAt), carthageTag = saved.getCompound(1 - romeAt);
        CompoundTag broken = new CompoundTag();
        broken.putString("playerId", "not-a-player");
        // Appends a member with an unparseable id after bob, so reading Rome fails partway through
        // its members.
        romeTag.getList("members", Tag.TAG_COMPOUND).add(broken);
        // Carthage is rewritten so that bob is its leader and its first member, while he is also
        // in Rome's member list.
        carthageTag.putString("leader", bob.toString());
        carthageTag.getList("members", Tag.TAG_COMPOUND).getCompound(0).putString("playerId", bob.toString());
        ListTag ordered = new ListTag();
        ordered.add(romeTag);
        ordered.add(carthageTag);
        CompoundTag tag = new CompoundTag();
        tag.put("nations", ordered);
        NationDirectory reloaded = new NationDirectory();
        // Carthage still loads with bob as leader, so keeping bob from the failed Rome entry does
        // not stop the next entry from taking him.
        NationSavedData.load(tag, reloaded);
        assertEquals(bob, reloaded.findById(carthage).orElseThrow().leader());
    }
}
