/*
 * Builds one fixed client snapshot, Rome as the player's own nation at war with Carthage and
 * allied to Athens, and installs it through WnClientState.update. The three nation ids are fixed
 * so tests can match them against claim map values by static import. Callers choose only the
 * peace-pending flag, the capture list and the claim map; everything else is the same on every
 * call.
 */
package dev.zendenex.nationsandwars.client;

import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.nation.NationTier;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** A synced state for the client tests: Rome (own) at war with Carthage (12 - 5), allied to Athens. */
final class SyncedWar {
    /**
     * new UUID(0, n) gives ids that stay the same from run to run.
     */
    static final UUID ROME = new UUID(0, 1);
    static final UUID CARTHAGE = new UUID(0, 2);
    static final UUID ATHENS = new UUID(0, 3);

    private SyncedWar() {}

    /**
     * The nations differ only in id, name and colour; colours here are 0xRRGGBB without alpha,
     * unlike the own-nation colour 0xFFCC3333 passed to build.
     */
    private static WnClientState.NationEntry nation(UUID id, String name, int color) {
        return new WnClientState.NationEntry(id, name, 3, 4, color, "", 0, 0, "minecraft:overworld", false,
                NationTier.PROVINCE, 10, 0, 0, "open", 0, 0L, List.of(), false, null, "");
    }

    /** Installs the snapshot as a sync packet does. */
    static void sync(boolean peacePending, List<WnClientState.CaptureEntry> captures, Map<String, UUID> claims) {
        // The war's scores 12 and 5 are what the dashboard shows as ATK and DEF, and every
        // NationPermission is granted, so the screens may offer all actions.
        WnClientState.update(WnClientState.build(true, ROME, "Rome", true, null, "Leader", 0, 0xFFCC3333,
                List.of(), List.of(nation(ROME, "Rome", 0xCC3333), nation(CARTHAGE, "Carthage", 0x3355CC),
                        nation(ATHENS, "Athens", 0x33AA44)),
                List.of(new WnClientState.RelationEntry(ATHENS, RelationState.ALLY)), List.of(), List.of(),
                List.of(new WnClientState.WarEntry(new UUID(0, 9), ROME, CARTHAGE, "Rome", "Carthage", "ACTIVE",
                        2400, 12, 5, "CONQUEST", peacePending, List.of())),
                claims, captures, Map.of(), List.of(), EnumSet.allOf(NationPermission.class), "",
                List.of(), List.of(), List.of(), List.of()));
    }
}
