package dev.zendenex.nationsandwars.network;

import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.nation.NationPermission;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * Client-side mirror of nation data. Sections populate as the matching sync
 * packets arrive.
 */
public final class WnClientState {

    public record MemberEntry(UUID playerId, String playerName, boolean leader, UUID roleId, String roleName, int rank, long joinedAt) {}
    /** One role as synced to the client. {@code color} is the role's ARGB display colour. */
    public record RoleEntry(UUID roleId, String name, java.util.Set<NationPermission> permissions, int color) {
        public boolean has(NationPermission permission) { return permissions.contains(permission); }
    }
    public record NationEntry(UUID nationId, String name, int memberCount, int claimCount, int color,
                              String description, int homeChunkX, int homeChunkZ, String homeDimension, boolean hasHome,
                              dev.zendenex.nationsandwars.nation.NationTier tier, int claimCap, int warsWon, int warsLost,
                              String joinPolicy, int xp, long foundedAt, java.util.List<RoleEntry> roles,
                              boolean allowAllyBuild, int[] customBanner, String tag) {
        /**
         * A null roles list becomes empty, and a null tag becomes "". The banner array is cloned
         * so later changes by the caller cannot alter this entry.
         */
        public NationEntry {
            roles = (roles == null) ? java.util.List.of() : java.util.List.copyOf(roles);
            customBanner = (customBanner == null) ? null : customBanner.clone();
            tag = tag == null ? "" : tag;
        }
        /** Defensive copy: never leaks the canonical banner array. */
        public int[] customBanner() { return customBanner == null ? null : customBanner.clone(); }
        /** Bracketed tag for display, or empty when the nation has none. */
        public String tagDisplay() { return tag.isBlank() ? "" : "[" + tag + "]"; }
        /** Full display name: tag-prefixed when tagged, plain otherwise. */
        public String displayName() { return tag.isBlank() ? name : tagDisplay() + " " + name; }
        /**
         * Level is derived from xp on each call and is not synced separately.
         */
        public int level() { return dev.zendenex.nationsandwars.nation.Nation.levelForXp(xp); }
        /**
         * Returns the first role with that id, or empty when none matches.
         */
        public java.util.Optional<RoleEntry> roleById(java.util.UUID roleId) {
            return roles.stream().filter(r -> r.roleId().equals(roleId)).findFirst();
        }
        /**
         * Matching ignores case, and the first match in list order wins.
         */
        public java.util.Optional<RoleEntry> roleByName(String name) {
            return roles.stream().filter(r -> r.name().equalsIgnoreCase(name)).findFirst();
        }
    }
    public record RelationEntry(UUID nationId, RelationState state) {}
    public record ObjectiveEntry(String dimension, int chunkX, int chunkZ, UUID owner) {}

    public record WarEntry(UUID warId, UUID attacker, UUID defender, String attackerName, String defenderName,
                           String phase, int ticks, int attackerScore, int defenderScore, String warModel,
                           boolean hasPendingPeace,
                           java.util.List<ObjectiveEntry> objectives) {}

    public record CaptureEntry(String dimension, int chunkX, int chunkZ, UUID capturerNationId, float fraction) {}
    public record InviteEntry(UUID nationId, String nationName) {}
    public record ApplicantEntry(UUID playerId, String playerName) {}

    // Own nation.
    private final boolean inNation;
    private final UUID ownNationId;
    private final String ownNationName;
    private final boolean ownLeader;
    private final UUID ownRoleId;
    private final String ownRoleName;
    private final int ownRank;
    private final int ownColor;
    // Sections that populate with their sync packets.
    private final List<MemberEntry> members;
    private final List<NationEntry> knownNations;
    private final List<RelationEntry> relations;
    private final List<UUID> pendingAllyOut;
    private final List<UUID> pendingAllyIn;
    private final List<WarEntry> activeWars;
    private final Map<String, UUID> claimOwners;
    private final List<CaptureEntry> activeCaptures;
    private final Map<UUID, UUID> nationOfPlayer;
    // Invite: nations that have invited you (may be empty).
    private final List<InviteEntry> pendingInvites;
    private final java.util.Set<NationPermission> ownPermissions;
    private final String ownMotd;
    private final List<dev.zendenex.nationsandwars.war.WarRecord> warHistory;
    private final List<dev.zendenex.nationsandwars.nation.NationLogEntry> ownActivityLog;
    /** Applicants to the player's own nation. */
    private final List<ApplicantEntry> ownApplicants;
    /** Nations the player has outstanding applications to. */
    private final List<UUID> ownAppliedNations;

    private WnClientState(boolean inNation, UUID ownNationId, String ownNationName, boolean ownLeader,
                          UUID ownRoleId, String ownRoleName, int ownRank, int ownColor,
                          List<MemberEntry> members, List<NationEntry> knownNations, List<RelationEntry> relations,
                          List<UUID> pendingAllyOut, List<UUID> pendingAllyIn, List<WarEntry> activeWars,
                          Map<String, UUID> claimOwners, List<CaptureEntry> activeCaptures,
                          Map<UUID, UUID> nationOfPlayer, List<InviteEntry> pendingInvites,
                          java.util.Set<NationPermission> ownPermissions, String ownMotd,
                          List<dev.zendenex.nationsandwars.war.WarRecord> warHistory,
                          List<dev.zendenex.nationsandwars.nation.NationLogEntry> ownActivityLog,
                          List<ApplicantEntry> ownApplicants, List<UUID> ownAppliedNations) {
        this.inNation = inNation;
        this.ownNationId = ownNationId;
        this.ownNationName = ownNationName;
        this.ownLeader = ownLeader;
        this.ownRoleId = ownRoleId;
        // A null role name is stored as "".
        this.ownRoleName = ownRoleName == null ? "" : ownRoleName;
        this.ownRank = ownRank;
        this.ownColor = ownColor;
        // List.copyOf throws NullPointerException on a null list or a null element. Every list
        // argument must be non-null and free of nulls.
        this.members = List.copyOf(members);
        this.knownNations = List.copyOf(knownNations);
        this.relations = List.copyOf(relations);
        this.pendingAllyOut = List.copyOf(pendingAllyOut);
        this.pendingAllyIn = List.copyOf(pendingAllyIn);
        this.activeWars = List.copyOf(activeWars);
        this.activeCaptures = List.copyOf(activeCaptures);
        // Both maps are wrapped, not copied. Later changes to the passed maps show through, so
        // callers must not modify them after building.
        this.claimOwners = Collections.unmodifiableMap(claimOwners);
        this.nationOfPlayer = Collections.unmodifiableMap(nationOfPlayer);
        this.pendingInvites = List.copyOf(pendingInvites);
        // EnumSet.copyOf throws on an empty collection that is not already an EnumSet, hence the
        // separate empty case.
        this.ownPermissions = ownPermissions.isEmpty()
                ? Collections.emptySet() : Collections.unmodifiableSet(EnumSet.copyOf(ownPermissions));
        this.ownMotd = ownMotd == null ? "" : ownMotd;
        this.warHistory = List.copyOf(warHistory);
        this.ownActivityLog = List.copyOf(ownActivityLog);
        this.ownApplicants = List.copyOf(ownApplicants);
        this.ownAppliedNations = List.copyOf(ownAppliedNations);
    }

    public static WnClientState empty() {
        // Baseline before any sync: not in a nation, no ids, rank -1, default ownColor, and every
        // section empty.
        return new WnClientState(false, null, null, false, null, "", -1, 0xFF888888,
                List.of(), List.of(), List.of(), List.of(), List.of(), List.of(), Map.of(), List.of(),
                Map.of(), List.of(), Set.of(), "",
                List.of(), List.of(), List.of(), List.of());
    }

    /**
     * Whole snapshots are swapped in and never mutated. volatile makes a newly assigned snapshot
     * visible to reads on other threads.
     */
    private static volatile WnClientState instance = empty();

    // --- Update listeners ---
    private static final java.util.List<Runnable> updateListeners = new java.util.ArrayList<>();

    /** The current synced state. Never null. */
    public static WnClientState get() { return instance; }

    public static void update(WnClientState s) {
        // Assign first so that listeners calling get() see the new snapshot.
        instance = s;
        for (Runnable r : updateListeners) r.run();
    }

    /**
     * Unlike update, clear does not notify listeners.
     */
    public static void clear() { instance = empty(); }

    /**
     * Registers a callback that fires immediately after each {@link #update} call.
     */
    public static void addUpdateListener(Runnable listener) {
        updateListeners.add(listener);
    }

    // --- Own nation ---

    public boolean inNation() { return inNation; }
    public Optional<UUID> ownNationId() { return Optional.ofNullable(ownNationId); }
    public Optional<String> ownNationName() { return Optional.ofNullable(ownNationName); }
    /** Whether the player leads their nation. */
    public boolean ownIsLeader() { return ownLeader; }
    /**
     * The leader has no role, so this is empty for the leader even if a role id was synced.
     */
    public Optional<UUID> ownRoleId() { return ownLeader ? Optional.empty() : Optional.ofNullable(ownRoleId); }
    /** Display name of the player's role; {@code "Leader"} for the leader. */
    public String ownRoleName() { return ownLeader ? "Leader" : ownRoleName; }
    /** Rank of the player's role ({@code -1} for the leader). */
    public int ownRank() { return ownLeader ? Nation.LEADER_RANK : ownRank; }
    public int ownColor() { return ownColor; }

    // --- Sections (empty until their sync packets arrive) ---

    public List<MemberEntry> members() { return members; }
    public List<NationEntry> knownNations() { return knownNations; }
    public List<RelationEntry> relations() { return relations; }
    public List<UUID> pendingAllyOut() { return pendingAllyOut; }
    public List<UUID> pendingAllyIn() { return pendingAllyIn; }
    public List<WarEntry> activeWars() { return activeWars; }
    /** {@code "dimension:chunkX:chunkZ"} → claiming nation id. */
    public Map<String, UUID> claimOwners() { return claimOwners; }
    public List<CaptureEntry> activeCaptures() { return activeCaptures; }

    /** Whether any nation has invited you. */
    public boolean hasPendingInvite() { return !pendingInvites.isEmpty(); }
    /** All outstanding invites shown to the player. */
    public List<InviteEntry> pendingInvites() { return pendingInvites; }
    /** Name of the first nation that invited you. */
    public Optional<String> pendingInviteNationName() {
        // When several invites exist, the first in list order is used.
        return pendingInvites.isEmpty() ? Optional.empty()
                : Optional.of(pendingInvites.get(0).nationName());
    }

    /** The permissions the player holds in their own nation. */
    public java.util.Set<NationPermission> ownPermissions() { return ownPermissions; }
    public boolean can(NationPermission permission) { return ownPermissions.contains(permission); }
    /** The player's own nation message of the day, empty when unset. */
    public String ownMotd() { return ownMotd; }
    /** The nation owning a chunk, or empty if unclaimed / not yet synced. */
    public Optional<UUID> ownerAt(String dimension, int chunkX, int chunkZ) {
        // Key format must match the synced map, e.g. dimension "minecraft:overworld", chunk (3,
        // -2) gives "minecraft:overworld:3:-2".
        return Optional.ofNullable(claimOwners.get(dimension + ":" + chunkX + ":" + chunkZ));
    }
    /** The nation a player belongs to, if their nation is known to the client. */
    public Optional<NationEntry> nationOfPlayer(UUID playerId) {
        UUID nationId = nationOfPlayer.get(playerId);
        // Empty also when the player's nation id is known but that nation is absent from
        // knownNations.
        return nationId == null ? Optional.empty() : nationById(nationId);
    }
    /** A known nation by id. */
    public Optional<NationEntry> nationById(UUID id) {
        // Linear scan over knownNations; the first entry with that id wins.
        return knownNations.stream().filter(n -> n.nationId().equals(id)).findFirst();
    }

    // --- War history ---

    /** All recorded wars. */
    public List<dev.zendenex.nationsandwars.war.WarRecord> warHistory() { return warHistory; }

    /** Recorded wars involving {@code nationId}. */
    public List<dev.zendenex.nationsandwars.war.WarRecord> warHistoryFor(UUID nationId) {
        // A null id yields an empty list. Otherwise a new mutable list is returned each call.
        if (nationId == null) return List.of();
        List<dev.zendenex.nationsandwars.war.WarRecord> out = new java.util.ArrayList<>();
        for (var r : warHistory) {
            // A war is included whether the nation was attacker or defender.
            if (nationId.equals(r.attacker().value()) || nationId.equals(r.defender().value())) {
                out.add(r);
            }
        }
        return out;
    }

    /** Activity feed for the player's own nation. */
    public List<dev.zendenex.nationsandwars.nation.NationLogEntry> ownActivityLog() { return ownActivityLog; }
    /** Applicants to the player's own nation. */
    public List<ApplicantEntry> ownApplicants() { return ownApplicants; }
    /** Nations the player has outstanding applications to. */
    public List<UUID> ownAppliedNations() { return ownAppliedNations; }
    /** Whether the player has an outstanding application to {@code nationId}. */
    public boolean hasAppliedTo(UUID nationId) { return ownAppliedNations.contains(nationId); }
    /** Custom banner pixel array of the player's own nation, or null if none. */
    public int[] ownCustomBanner() {
        // Null when not in a nation, when the own nation is absent from knownNations, or when it
        // has no banner. Any array returned is a copy.
        return ownNationId().flatMap(this::nationById)
                .map(NationEntry::customBanner)
                .orElse(null);
    }

    /** Full-field factory. */
    public static WnClientState build(boolean inNation, UUID ownNationId, String ownNationName, boolean ownLeader,
                               UUID ownRoleId, String ownRoleName, int ownRank, int ownColor,
                               List<MemberEntry> members, List<NationEntry> knownNations,
                               List<RelationEntry> relations,
                               List<UUID> pendingAllyOut, List<UUID> pendingAllyIn,
                               List<WarEntry> activeWars, Map<String, UUID> claimOwners,
                               List<CaptureEntry> activeCaptures, Map<UUID, UUID> nationOfPlayer,
                               List<InviteEntry> pendingInvites, java.util.Set<NationPermission> ownPermissions,
                               String ownMotd,
                               List<dev.zendenex.nationsandwars.war.WarRecord> warHistory,
                               List<dev.zendenex.nationsandwars.nation.NationLogEntry> ownActivityLog,
                               List<ApplicantEntry> ownApplicants, List<UUID> ownAppliedNations) {
        // Null handling and copying happen in the constructor.
        return new WnClientState(inNation, ownNationId, ownNationName, ownLeader, ownRoleId, ownRoleName, ownRank, ownColor,
                members, knownNations, relations,
                pendingAllyOut, pendingAllyIn, activeWars, claimOwners,
                activeCaptures, nationOfPlayer, pendingInvites, ownPermissions, ownMotd, warHistory,
                ownActivityLog, ownApplicants, ownAppliedNations);
    }

}
