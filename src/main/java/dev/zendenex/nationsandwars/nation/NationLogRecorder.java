/*
 * Turns nation domain events into human-readable activity-log lines. subscribe registers one
 * handler per event type on the bus. Each handler formats a message, stamps it with the current
 * wall-clock time and appends it to the store for the event's nation, then runs onChange. The
 * exception is Disbanded, which deletes that nation's log instead of adding a line. Player names
 * come from the name cache, with a short UUID prefix as the fallback.
 */
package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEventBus;

import java.util.UUID;

/**
 * Subscribes to the {@link DomainEventBus} and appends human-readable
 * lines to a {@link NationLogStore}.
 *
 * Kept in the Nation context so all formatting lives with the domain
 * that generates the events.
 */
public final class NationLogRecorder {

    /**
     * Static use only; nothing holds instance state.
     */
    private NationLogRecorder() {}

    /**
     * Every handler runs onChange only after the store has been updated, so whatever onChange
     * triggers already sees the new entry or the removed log.
     */
    public static void subscribe(DomainEventBus bus, NationLogStore store, PlayerNameCache names, Runnable onChange) {
        bus.subscribe(NationEvents.Created.class, e -> {
            store.record(e.nationId(), now(), "Nation founded by " + name(names, e.owner()));
            onChange.run();
        });
        bus.subscribe(NationEvents.MemberAdded.class, e -> {
            store.record(e.nationId(), now(), name(names, e.playerId()) + " joined the nation");
            onChange.run();
        });
        bus.subscribe(NationEvents.MemberRemoved.class, e -> {
            store.record(e.nationId(), now(), name(names, e.playerId()) + " left the nation");
            onChange.run();
        });
        bus.subscribe(NationEvents.MemberRoleChanged.class, e -> {
            store.record(e.nationId(), now(), name(names, e.playerId()) + " set to " + e.newRoleName());
            onChange.run();
        });
        bus.subscribe(NationEvents.LeaderChanged.class, e -> {
            // Resolves both players separately, so either side may show a UUID prefix if its name
            // isn't cached.
            store.record(e.nationId(), now(), "Leadership passed from " + name(names, e.oldLeader())
                    + " to " + name(names, e.newLeader()));
            onChange.run();
        });
        bus.subscribe(NationEvents.Renamed.class, e -> {
            store.record(e.nationId(), now(), "Renamed from '" + e.oldName() + "' to '" + e.newName() + "'");
            onChange.run();
        });
        bus.subscribe(NationEvents.RoleCreated.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' created");
            onChange.run();
        });
        bus.subscribe(NationEvents.RoleRenamed.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.oldName() + "' renamed to '" + e.newName() + "'");
            onChange.run();
        });
        bus.subscribe(NationEvents.RoleDeleted.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' deleted");
            onChange.run();
        });
        bus.subscribe(NationEvents.RolePermissionChanged.class, e -> {
            // The permission's enum constant name is lowercased and underscores become spaces, so
            // a constant named A_B is logged as "a b".
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' "
                    + (e.granted() ? "granted " : "revoked ")
                    + e.permission().name().toLowerCase().replace('_', ' '));
            onChange.run();
        });
        bus.subscribe(NationEvents.RoleReordered.class, e -> {
            // newRank is treated as zero-based for display: rank 0 is logged as "rank 1".
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' moved to rank " + (e.newRank() + 1));
            onChange.run();
        });
        bus.subscribe(NationEvents.RoleColorChanged.class, e -> {
            store.record(e.nationId(), now(), "Role '" + e.roleName() + "' color changed");
            onChange.run();
        });
        bus.subscribe(NationEvents.ColorSet.class, e -> {
            store.record(e.nationId(), now(), "Color set to " + e.newColor().toHex());
            onChange.run();
        });
        bus.subscribe(NationEvents.DescriptionSet.class, e -> {
            store.record(e.nationId(), now(), "Description updated");
            onChange.run();
        });
        bus.subscribe(NationEvents.MotdSet.class, e -> {
            // An empty new MOTD is logged as a clear; any other value only as "updated", without
            // its text.
            store.record(e.nationId(), now(), e.newMotd().isEmpty() ? "MOTD cleared" : "MOTD updated");
            onChange.run();
        });
        bus.subscribe(NationEvents.HomeSet.class, e -> {
            // A null home means the home was cleared. Otherwise the position is logged as chunk
            // coordinates from floorDiv by 16, e.g. blockX -1 gives chunk -1 and blockX 33 gives
            // chunk 2.
            store.record(e.nationId(), now(),
                    e.home() == null ? "Home cleared"
                            : "Home set to " + e.home().dimension() + " (" + e.home().chunkX() + "," + e.home().chunkZ() + ")");
            onChange.run();
        });
        bus.subscribe(NationEvents.TagSet.class, e -> {
            store.record(e.nationId(), now(),
                    e.newTag().isEmpty() ? "Tag cleared" : "Tag set to [" + e.newTag() + "]");
            onChange.run();
        });
        bus.subscribe(NationEvents.BonusClaimsSet.class, e -> {
            store.record(e.nationId(), now(), "Bonus claims set to " + e.bonusClaims());
            onChange.run();
        });
        bus.subscribe(NationEvents.TierChanged.class, e -> {
            // Uses the tier's enum constant name, lowercased.
            store.record(e.nationId(), now(), "Tier set to " + e.tier().name().toLowerCase());
            onChange.run();
        });
        bus.subscribe(NationEvents.JoinPolicyChanged.class, e -> {
            store.record(e.nationId(), now(), "Join policy set to " + e.newPolicy().displayName());
            onChange.run();
        });
        bus.subscribe(NationEvents.AllyBuildAccessChanged.class, e -> {
            store.record(e.nationId(), now(),
                    "Ally build access " + (e.allowed() ? "enabled" : "disabled"));
            onChange.run();
        });
        // Drop the log when the nation is disbanded so we don't leak per-dead-nation
        // buffers on a long-running server.
        bus.subscribe(NationEvents.Disbanded.class, e -> {
            // No log line is written here, since the nation's whole buffer is dropped.
            store.removeNation(e.nationId());
            onChange.run();
        });
    }

    /**
     * Timestamps are epoch milliseconds taken when the handler runs.
     */
    private static long now() {
        return System.currentTimeMillis();
    }

    private static String name(PlayerNameCache names, UUID id) {
        // When the cache has no name, falls back to the first 8 characters of the UUID's string
        // form, i.e. its first hyphen-separated group of hex digits.
        return names.get(id).orElse(id.toString().substring(0, 8));
    }
}
