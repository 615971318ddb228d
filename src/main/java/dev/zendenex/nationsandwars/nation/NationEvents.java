package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEvent;

import java.util.UUID;

/** Domain events for the Nation aggregate. */
public final class NationEvents {
    /**
     * Holder for event records only; never instantiated.
     */
    private NationEvents() {}

    public record Created(NationId nationId, String name, UUID owner) implements DomainEvent {}
    public record Disbanded(NationId nationId) implements DomainEvent {}
    /**
     * Old and new values are both carried so listeners can describe the change.
     */
    public record Renamed(NationId nationId, String oldName, String newName) implements DomainEvent {}
    public record MemberAdded(NationId nationId, UUID playerId, String roleName) implements DomainEvent {}
    public record MemberRemoved(NationId nationId, UUID playerId) implements DomainEvent {}
    public record MemberRoleChanged(
            NationId nationId,
            UUID playerId,
            String oldRoleName,
            String newRoleName) implements DomainEvent {}
    public record LeaderChanged(NationId nationId, UUID oldLeader, UUID newLeader) implements DomainEvent {}
    public record ColorSet(NationId nationId, NationColor oldColor, NationColor newColor) implements DomainEvent {}
    public record DescriptionSet(NationId nationId, String oldDescription, String newDescription) implements DomainEvent {}
    public record MotdSet(NationId nationId, String oldMotd, String newMotd) implements DomainEvent {}
    /**
     * home may be null; the log recorder treats null as a cleared home.
     */
    public record HomeSet(NationId nationId, NationHome home) implements DomainEvent {}

    /** XP granted to a nation + its resulting running total. */
    public record XpGained(NationId nation, int amount, int totalXp) implements DomainEvent {}

    /** A nation reached a new level. */
    public record LevelUp(NationId nation, int newLevel) implements DomainEvent {}

    public record TierChanged(NationId nationId, NationTier tier) implements DomainEvent {}

    public record JoinPolicyChanged(
            NationId nationId,
            NationJoinPolicy oldPolicy,
            NationJoinPolicy newPolicy) implements DomainEvent {}

    /** Toggling whether allies may build/break in this nation's claimed chunks. */
    public record AllyBuildAccessChanged(NationId nationId, boolean allowed) implements DomainEvent {}

    /** The bonus-claim capacity for this nation was set. */
    public record BonusClaimsSet(NationId nationId, int bonusClaims) implements DomainEvent {}

    /** The short nation tag was set ("" clears). */
    public record TagSet(NationId nationId, String oldTag, String newTag) implements DomainEvent {}

    // --- Creation approval ---
    public record CreationPending(UUID founder, String name) implements DomainEvent {}
    public record CreationDenied(UUID founder, String name) implements DomainEvent {}
    /**
     * Only approval carries a NationId; pending and denied requests are identified by founder and
     * name.
     */
    public record CreationApproved(UUID founder, NationId nationId, String name) implements DomainEvent {}

    // --- Nation banner ---
    /** Fired when the nation's banner changes; hasCustom tells whether a custom banner is set. */
    public record BannerChanged(NationId nationId, boolean hasCustom) implements DomainEvent {}
    /** A member uploaded a banner image awaiting approval. Pixels are an int[] copied on construction. */
    public record BannerPending(NationId nationId, UUID submitter, int[] pixels, int nationColor) implements DomainEvent {
        /**
         * Cloning on construction means later writes to the caller's array don't change the event.
         * The accessor still returns this internal array, and a null array throws here.
         */
        public BannerPending { pixels = pixels.clone(); }
    }
    public record BannerDenied(NationId nationId, UUID submitter) implements DomainEvent {}
    public record BannerApproved(NationId nationId, UUID submitter) implements DomainEvent {}

    // --- Roles ---
    public record RoleCreated(NationId nationId, String roleName) implements DomainEvent {}
    public record RoleRenamed(NationId nationId, String oldName, String newName) implements DomainEvent {}
    public record RoleDeleted(NationId nationId, String roleName) implements DomainEvent {}
    public record RolePermissionChanged(
            NationId nationId, String roleName, NationPermission permission, boolean granted) implements DomainEvent {}
    /**
     * newRank is zero-based as logged: the recorder shows newRank + 1, so rank 0 appears as rank
     * 1.
     */
    public record RoleReordered(NationId nationId, String roleName, int newRank) implements DomainEvent {}
    /**
     * newColor is an int in the same form as NationCustomRole colors.
     */
    public record RoleColorChanged(NationId nationId, String roleName, int newColor) implements DomainEvent {}
}
