package dev.zendenex.nationsandwars.nation;

import dev.zendenex.nationsandwars.api.DomainEvent;
import dev.zendenex.nationsandwars.api.WnGameplayConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.UUID;

/**
 * Aggregate root for one nation. Holds identity + membership + tier. Every
 * mutating method returns the {@link DomainEvent}s the caller should publish.
 *
 * <p>Hierarchy is a linear, user-editable list of {@link NationCustomRole}s
 * (rank 0 = most senior). Each member holds one {@code roleId}; the
 * {@linkplain #leader() leader} is implicitly above every role and holds
 * every permission.
 */
public final class Nation {

    /** Rank value the leader always carries; outranks every role. */
    public static final int LEADER_RANK = -1;

    /** Banner raster dimensions. */
    public static final int BANNER_WIDTH = 16;
    public static final int BANNER_HEIGHT = 32;
    /** Pixel count of a custom banner: {@code 16 * 32}. */
    public static final int BANNER_PIXEL_COUNT = BANNER_WIDTH * BANNER_HEIGHT;

    private final NationId id;
    private String name;
    private UUID leader;
    private final Map<UUID, NationMember> members;
    private NationColor color;
    private String description;
    private NationHome home;
    private int xp = 0;
    private NationTier tier = NationTier.PROVINCE;
    /** Wall-clock creation time (epoch millis); restored from persistence. */
    private long createdAt = System.currentTimeMillis();
    /** Highest claim count ever reached; XP rewards newly explored land only. */
    private int peakClaimCount = 0;
    private int warsWon = 0;
    private int warsLost = 0;
    /** Short identifier (e.g. {@code VEG}); empty when unset. */
    private String tag = "";
    /** Message of the day. */
    private String motd = "";
    /**
     * Flat pixel array ({@link #BANNER_PIXEL_COUNT} ints) or {@code null}
     * to use the procedurally generated banner. Stored defensively.
     */
    private int[] customBanner = null;
    /** Ordered role list; rank 0 = most senior (leader outranks all). */
    private NationRoles roles = NationRoles.seedDefaults();
    /** Join policy; defaults to application. */
    private NationJoinPolicy joinPolicy = NationJoinPolicy.APPLICATION;
    /** Whether allies may build in this nation's claims. */
    private boolean allowAllyBuild = true;

    /** Extra claim capacity added on top of the computed cap. */
    private int bonusClaims = 0;

    private Nation(NationId id, String name, UUID leader, Map<UUID, NationMember> members,
                   NationColor color, String description, NationHome home) {
        this.id = id;
        this.name = name;
        this.leader = leader;
        this.members = new LinkedHashMap<>(members);
        this.color = color;
        this.description = description;
        this.home = home;
    }

    /** Reconstruct from persisted data without firing domain events. */
    public static Nation restore(NationId id, String name, UUID leader, List<NationMember> members) {
        Map<UUID, NationMember> map = new LinkedHashMap<>();
        for (NationMember m : members) map.put(m.playerId(), m);
        return new Nation(id, name, leader, map, NationColor.defaultColor(), "", null);
    }

    /** Reconstruct with full state (color / description / home) from persistence. */
    public static Nation restore(NationId id, String name, UUID leader, List<NationMember> members,
                                 NationColor color, String description, NationHome home) {
        Map<UUID, NationMember> map = new LinkedHashMap<>();
        for (NationMember m : members) map.put(m.playerId(), m);
        return new Nation(id, name, leader, map, color, description, home);
    }

    /** Restores including the nation's custom role hierarchy. */
    public static Nation restore(NationId id, String name, UUID leader, List<NationMember> members,
                                 NationRoles roles) {
        Nation n = restore(id, name, leader, members);
        n.restoreRoles(roles);
        return n;
    }

    /**
     * Create a Nation and register it in the supplied directory.
     * The directory is mutated before this method returns, so callers don't
     * need a separate "persist" step. Publish <b>every</b> returned event.
     * Rejects if the founder is already in a nation or the name is taken.
     */
    public static List<DomainEvent> create(NationDirectory directory,
                                           NationId id, String name, UUID founder) {
        if (directory.findByPlayer(founder).isPresent()) {
            throw new IllegalStateException("Player already belongs to a nation");
        }
        if (directory.all().stream().anyMatch(n -> n.name().equalsIgnoreCase(name.trim()))) {
            throw new IllegalStateException("A nation named '" + name.trim() + "' already exists");
        }
        return createTrusted(directory, id, name, founder);
    }

    /**
     * Create a Nation skipping the duplicate-name / already-in-nation guards.
     */
    public static List<DomainEvent> createTrusted(NationDirectory directory,
                                                   NationId id, String name, UUID founder) {
        Nation nation = new Nation(id, name, founder, Map.of(),
                NationColor.defaultColor(), "", null);
        NationMember leaderMember = new NationMember(founder, null);
        nation.members.put(founder, leaderMember);
        directory.add(nation);
        return List.of(new NationEvents.Created(id, name, founder));
    }

    public List<DomainEvent> disband(NationDirectory directory) {
        directory.remove(id);
        return List.of(new NationEvents.Disbanded(id));
    }

    public List<DomainEvent> rename(NationDirectory directory, String newName) {
        if (newName.equals(name)) return List.of();
        String old = name;
        name = newName;
        directory.onRenamed(id, newName);
        return List.of(new NationEvents.Renamed(id, old, newName));
    }

    public List<DomainEvent> setColor(NationColor newColor) {
        if (newColor.equals(color)) return List.of();
        NationColor old = color;
        color = newColor;
        return List.of(new NationEvents.ColorSet(id, old, newColor));
    }

    public List<DomainEvent> setDescription(String newDesc) {
        String clean = newDesc.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "");
        if (clean.length() > 200) clean = clean.substring(0, 200);
        if (clean.equals(description)) return List.of();
        String old = description;
        description = clean;
        return List.of(new NationEvents.DescriptionSet(id, old, clean));
    }

    public List<DomainEvent> setMotd(String newMotd) {
        String clean = newMotd.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "");
        if (clean.length() > 200) clean = clean.substring(0, 200);
        if (clean.equals(motd)) return List.of();
        String old = motd;
        motd = clean;
        return List.of(new NationEvents.MotdSet(id, old, clean));
    }

    /**
     * Returns the nation's short tag (e.g. {@code "VEG"}), or the empty
     * string when unset.
     */
    public String tag() {
        return tag;
    }

    /**
     * Set the nation's short tag. A null tag is stored as empty.
     */
    public List<DomainEvent> setTag(String newTag) {
        String t = newTag == null ? "" : newTag;
        if (t.equals(tag)) return List.of();
        String old = tag;
        tag = t;
        return List.of(new NationEvents.TagSet(id, old, t));
    }

    /** Silently restore a tag from persistence. */
    public void restoreTag(String tag) {
        if (tag != null) this.tag = tag;
    }

    /**
     * Returns a defensive copy of the custom banner, or {@code null} when the
     * nation uses the procedurally generated one.
     */
    public int[] customBanner() {
        return customBanner == null ? null : customBanner.clone();
    }

    /**
     * Sets or clears the custom banner. Pixels must be exactly
     * {@link #BANNER_PIXEL_COUNT} ints, or {@code null} to
     * revert to the generated banner. Returns nothing when unchanged.
     *
     * @throws IllegalArgumentException if the array length is wrong
     */
    public List<DomainEvent> setCustomBanner(int[] pixels) {
        if (pixels != null && pixels.length != BANNER_PIXEL_COUNT) {
            throw new IllegalArgumentException("customBanner must be " + BANNER_PIXEL_COUNT
                    + " pixels (" + BANNER_WIDTH + "x" + BANNER_HEIGHT + "), got " + pixels.length);
        }
        if (Arrays.equals(pixels, customBanner)) return List.of();
        customBanner = pixels == null ? null : pixels.clone();
        return List.of(new NationEvents.BannerChanged(id, pixels != null));
    }

    /** Silently restore a banner from persistence; ignores arrays of the wrong length. */
    public void restoreCustomBanner(int[] pixels) {
        if (pixels != null && pixels.length != BANNER_PIXEL_COUNT) return;
        this.customBanner = pixels == null ? null : pixels.clone();
    }

    public String motd() {
        return motd;
    }

    /** Silently restore the MOTD from persistence. */
    public void restoreMotd(String motd) {
        if (motd != null) this.motd = motd;
    }

    public List<DomainEvent> setHome(NationHome newHome) {
        if (Objects.equals(newHome, home)) return List.of();
        home = newHome;
        return List.of(new NationEvents.HomeSet(id, newHome));
    }

    public List<DomainEvent> addXp(int amount) {
        if (amount <= 0) return List.of();
        int oldLevel = level();
        xp += amount;
        int newLevel = level();
        List<DomainEvent> events = new ArrayList<>();
        events.add(new NationEvents.XpGained(id, amount, xp));
        if (newLevel > oldLevel) events.add(new NationEvents.LevelUp(id, newLevel));
        return events;
    }

    /** Silently restore XP on data load (no events fired). */
    public void restoreXp(int xp) {
        this.xp = xp;
    }

    /**
     * Records the nation's current claim count and awards XP for
     * newly explored land only (10 XP per chunk beyond the all-time peak) —
     * losing then re-conquering the same land grants no XP.
     *
     * @return any events (XP, possibly LevelUp) to publish
     */
    public List<DomainEvent> recordClaimPeak(int currentClaimCount) {
        if (currentClaimCount <= peakClaimCount) return List.of();
        int newChunks = currentClaimCount - peakClaimCount;
        peakClaimCount = currentClaimCount;
        return addXp(newChunks * 10);
    }

    public int peakClaimCount() {
        return peakClaimCount;
    }

    /** Silently restore the peak claim count on data load (no events fired). */
    public void restorePeakClaims(int peak) {
        if (peak > 0) this.peakClaimCount = peak;
    }

    public int warsWon() {
        return warsWon;
    }

    public int warsLost() {
        return warsLost;
    }

    /** Count a concluded war — no events fired (it's a lifetime tally). */
    public void recordWarResult(boolean won) {
        if (won) warsWon++;
        else warsLost++;
    }

    public void restoreWarRecord(int won, int lost) {
        if (won > 0) warsWon = won;
        if (lost > 0) warsLost = lost;
    }

    /**
     * Promote/demote the nation's tier. No-op when the tier is null or
     * unchanged.
     */
    public List<DomainEvent> setTier(NationTier newTier) {
        if (newTier == null || newTier == tier) return List.of();
        this.tier = newTier;
        return List.of(new NationEvents.TierChanged(id, newTier));
    }

    /** Silently restore the tier from persistence. */
    public void restoreTier(NationTier tier) {
        if (tier != null) this.tier = tier;
    }

    /** Read access for stores and panels. */
    public NationRoles roles() {
        return roles;
    }

    /** Silently replace the hierarchy from persistence. */
    public void restoreRoles(NationRoles roles) {
        if (roles != null) this.roles = roles;
    }

    // ─── Join policy ─────────────────────────────────────────────────────────

    /** Current join policy (defaults to {@link NationJoinPolicy#APPLICATION}). */
    public NationJoinPolicy joinPolicy() {
        return joinPolicy;
    }

    /** Set the join policy; no-op when unchanged. */
    public List<DomainEvent> setJoinPolicy(NationJoinPolicy policy) {
        if (policy == null || policy == joinPolicy) return List.of();
        NationJoinPolicy old = joinPolicy;
        joinPolicy = policy;
        return List.of(new NationEvents.JoinPolicyChanged(id, old, policy));
    }

    /** Silently restore the join policy. */
    public void restoreJoinPolicy(NationJoinPolicy policy) {
        if (policy != null) this.joinPolicy = policy;
    }

    /** Ally build toggle; defaults to true. */
    public boolean allowAllyBuild() {
        return allowAllyBuild;
    }

    public List<DomainEvent> setAllowAllyBuild(boolean allow) {
        if (allow == allowAllyBuild) return List.of();
        allowAllyBuild = allow;
        return List.of(new NationEvents.AllyBuildAccessChanged(id, allow));
    }

    public void restoreAllowAllyBuild(boolean allow) {
        this.allowAllyBuild = allow;
    }

    /** Restore original creation time (persistence). */
    public void restoreCreatedAt(long epochMillis) {
        if (epochMillis > 0L) this.createdAt = epochMillis;
    }

    /**
     * Add a player to the roster. Caller must verify them not being in any
     * other nation; this method enforces it too as a defense-in-depth.
     */
    public List<DomainEvent> addMember(NationDirectory directory, UUID playerId) {
        if (directory.findByPlayer(playerId).isPresent()) {
            throw new IllegalStateException("Player already belongs to a nation");
        }
        if (members.containsKey(playerId)) return List.of();
        // New joiners start at the nation's most junior role.
        NationCustomRole startingRole = roles.lowestRank();
        members.put(playerId, new NationMember(playerId, startingRole.id()));
        directory.indexPlayer(playerId, id);
        return List.of(new NationEvents.MemberAdded(id, playerId, startingRole.name()));
    }

    public List<DomainEvent> removeMember(NationDirectory directory, UUID playerId) {
        if (playerId.equals(leader)) {
            throw new IllegalStateException("Cannot remove the leader; transfer leadership or disband first");
        }
        NationMember existing = members.remove(playerId);
        if (existing == null) return List.of();
        directory.unindexPlayer(playerId);
        return List.of(new NationEvents.MemberRemoved(id, playerId));
    }

    /**
     * Assign a member a different role. The leader can't be re-ranked
     * (transfer leadership first). The directory is told the new rank along
     * with the member map update.
     */
    public List<DomainEvent> setRole(NationDirectory directory, UUID playerId,
                                     NationRoleId newRoleId) {
        NationMember existing = members.get(playerId);
        if (existing == null) {
            throw new IllegalStateException("Player is not a member");
        }
        if (playerId.equals(leader)) {
            throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        }
        NationCustomRole newRole = roles.byId(newRoleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (newRoleId.equals(existing.roleId())) return List.of();
        String oldName = roles.byId(existing.roleId()).map(NationCustomRole::name).orElse("Unknown");
        members.put(playerId, existing.withRoleId(newRoleId));
        directory.onRoleChanged(id, playerId, roles.rankOf(newRoleId).orElseThrow());
        return List.of(new NationEvents.MemberRoleChanged(id, playerId, oldName, newRole.name()));
    }

    /** Move a member one rank toward the most senior custom role. */
    public List<DomainEvent> promote(NationDirectory directory, UUID playerId) {
        int rank = rankOf(playerId);
        if (rank == Integer.MAX_VALUE) {
            throw new IllegalStateException("Player is not a member");
        }
        if (rank == LEADER_RANK) {
            throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        }
        if (rank == 0) {
            throw new IllegalStateException("Already holds the most senior role");
        }
        return setRole(directory, playerId, roles.atRank(rank - 1).id());
    }

    /** Move a member one rank toward the least senior custom role. */
    public List<DomainEvent> demote(NationDirectory directory, UUID playerId) {
        int rank = rankOf(playerId);
        if (rank == Integer.MAX_VALUE) {
            throw new IllegalStateException("Player is not a member");
        }
        if (rank == LEADER_RANK) {
            throw new IllegalStateException("Cannot change the leader's role; transfer leadership first");
        }
        if (rank >= roles.size() - 1) {
            throw new IllegalStateException("Already holds the least senior role");
        }
        return setRole(directory, playerId, roles.atRank(rank + 1).id());
    }

    /**
     * Transfer leadership. Old leader gets the nation's most-junior custom role;
     * new leader has no custom role. The directory index follows the leader.
     */
    public List<DomainEvent> transferLeadership(NationDirectory directory, UUID newLeader) {
        if (!members.containsKey(newLeader)) {
            throw new IllegalStateException("Target is not a member");
        }
        if (newLeader.equals(leader)) return List.of();
        UUID old = leader;
        members.put(old, members.get(old).withRoleId(roles.lowestRank().id()));
        members.put(newLeader, members.get(newLeader).withRoleId(null));
        leader = newLeader;
        directory.onLeaderChanged(id, old, newLeader);
        return List.of(new NationEvents.LeaderChanged(id, old, newLeader));
    }

    /**
     * Abdicate: leader hands leadership to the most senior other member —
     * strict rank order (higher custom role before lower), earliest-joined
     * then UUID as tiebreaks. Fails when the leader is the only member
     * (must disband instead).
     */
    public List<DomainEvent> abdicate(NationDirectory directory) {
        UUID old = leader;
        Optional<NationMember> successor = members.values().stream()
                .filter(m -> !m.playerId().equals(old))
                .min(Comparator.comparingInt((NationMember m) -> rankOf(m.playerId()))
                        .thenComparingLong(NationMember::joinedAt)
                        .thenComparing(m -> m.playerId().toString()));
        if (successor.isEmpty()) {
            throw new IllegalStateException("No other members to succeed leadership");
        }
        UUID newLeader = successor.get().playerId();
        members.put(old, members.get(old).withRoleId(roles.lowestRank().id()));
        members.put(newLeader, members.get(newLeader).withRoleId(null));
        leader = newLeader;
        directory.onLeaderChanged(id, old, newLeader);
        return List.of(new NationEvents.LeaderChanged(id, old, newLeader));
    }

    // ─── Role hierarchy management ──────────────────────────────────────────

    /**
     * Add a new role with the given permissions. Existing members stay where
     * they are.
     */
    public List<DomainEvent> createRole(String name, Set<NationPermission> permissions) {
        roles = roles.withRoleAdded(name, permissions);
        return List.of(new NationEvents.RoleCreated(id, name.trim()));
    }

    /** Rename a role. */
    public List<DomainEvent> renameRole(NationRoleId roleId, String newName) {
        NationCustomRole old = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (old.name().equals(newName == null ? "" : newName.trim())) return List.of();
        roles = roles.withRoleRenamed(roleId, newName);
        return List.of(new NationEvents.RoleRenamed(id, old.name(), newName.trim()));
    }

    /** Grant or revoke one permission on a role. */
    public List<DomainEvent> setRolePermission(NationRoleId roleId, NationPermission permission,
                                               boolean granted) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (role.has(permission) == granted) return List.of();
        roles = roles.withPermission(roleId, permission, granted);
        return List.of(new NationEvents.RolePermissionChanged(id, role.name(), permission, granted));
    }

    /** Set a role's display colour. */
    public List<DomainEvent> setRoleColor(NationRoleId roleId, int color) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        if (role.color() == color) return List.of();
        roles = roles.withColor(roleId, color);
        return List.of(new NationEvents.RoleColorChanged(id, role.name(), color));
    }

    /**
     * Delete a role. Any members holding it are reassigned to
     * {@code reassignTo} (which must be a different role in the hierarchy).
     * Fails if the role holds members and {@code reassignTo} is null.
     */
    public List<DomainEvent> deleteRole(NationDirectory directory,
                                        NationRoleId roleId, NationRoleId reassignTo) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        List<UUID> holders = members.values().stream()
                .filter(m -> roleId.equals(m.roleId()))
                .map(NationMember::playerId)
                .toList();
        List<DomainEvent> events = new ArrayList<>();
        if (!holders.isEmpty()) {
            if (reassignTo == null) {
                throw new IllegalStateException(holders.size() + " member(s) hold '"
                        + role.name() + "': specify a role to reassign them to");
            }
            if (reassignTo.equals(roleId)) {
                throw new IllegalArgumentException("Cannot reassign to the role being deleted");
            }
            NationCustomRole target = roles.byId(reassignTo)
                    .orElseThrow(() -> new IllegalArgumentException("No such role to reassign to"));
            // The target's rank once the deleted role is gone, which moves it up one when the
            // deleted role ranked above it.
            int targetRank = roles.withRoleRemoved(roleId).rankOf(reassignTo).orElseThrow();
            for (UUID holder : holders) {
                NationMember m = members.get(holder);
                members.put(holder, m.withRoleId(reassignTo));
                // rank changed (or stayed) — reindex is safe either way.
                directory.onRoleChanged(id, holder, targetRank);
                events.add(new NationEvents.MemberRoleChanged(id, holder, role.name(), target.name()));
            }
        }
        roles = roles.withRoleRemoved(roleId);
        events.add(new NationEvents.RoleDeleted(id, role.name()));
        return events;
    }

    /** Move a role one rank toward the top (more senior). */
    public List<DomainEvent> moveRoleUp(NationRoleId roleId) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        roles = roles.withRoleMovedUp(roleId);
        return List.of(new NationEvents.RoleReordered(id, role.name(),
                roles.rankOf(roleId).orElseThrow()));
    }

    /** Move a role one rank toward the bottom (more junior). */
    public List<DomainEvent> moveRoleDown(NationRoleId roleId) {
        NationCustomRole role = roles.byId(roleId)
                .orElseThrow(() -> new IllegalArgumentException("No such role"));
        roles = roles.withRoleMovedDown(roleId);
        return List.of(new NationEvents.RoleReordered(id, role.name(),
                roles.rankOf(roleId).orElseThrow()));
    }

    // ─── Accessors ───────────────────────────────────────────────────────────

    public NationId id() { return id; }
    public String name() { return name; }
    public UUID leader() { return leader; }
    public NationColor color() { return color; }
    public String description() { return description; }
    public Optional<NationHome> home() { return Optional.ofNullable(home); }
    public int xp() { return xp; }
    public NationTier tier() { return tier; }
    /** Epoch millis of founding (construction time unless restored). */
    public long createdAt() { return createdAt; }
    public int level() { return levelForXp(xp); }

    /**
     * Global level curve: L = 1 + floor(sqrt(XP / 100)).
     * Level 10 is reached at 8,100 XP (~810 new chunks at 10 XP each).
     */
    public static int levelForXp(int xp) {
        return 1 + (int) Math.floor(Math.sqrt(xp / 100.0));
    }
    public Collection<NationMember> members() { return Collections.unmodifiableCollection(members.values()); }
    public Optional<NationMember> member(UUID playerId) { return Optional.ofNullable(members.get(playerId)); }
    public boolean hasMember(UUID playerId) { return members.containsKey(playerId); }
    public int memberCount() { return members.size(); }

    /**
     * Max claims this nation may hold. Scales with membership and level:
     * {@code min(base × members + (level - 1) × base, max) + bonusClaims}.
     */
    public int claimCap(WnGameplayConfig config) {
        int base = config.claimsPerMemberBase();
        return Math.min(base * memberCount() + (level() - 1) * base, config.claimsPerMemberMax())
                + bonusClaims;
    }

    /** Extra claim capacity, clamped at zero; surfaced in {@link NationEvents.BonusClaimsSet}. */
    public List<DomainEvent> setBonusClaims(int amount) {
        int clamped = Math.max(0, amount);
        if (clamped == bonusClaims) return List.of();
        bonusClaims = clamped;
        return List.of(new NationEvents.BonusClaimsSet(id, bonusClaims));
    }

    public int bonusClaims() {
        return bonusClaims;
    }

    public void restoreBonusClaims(int amount) {
        this.bonusClaims = Math.max(0, amount);
    }

    /** True when the player is this nation's leader. */
    public boolean isLeader(UUID playerId) {
        return playerId != null && playerId.equals(leader);
    }

    /** The player's custom role, if they are a member holding one. */
    public Optional<NationCustomRole> customRoleOf(UUID playerId) {
        if (isLeader(playerId)) return Optional.empty();
        NationMember m = members.get(playerId);
        return m == null || m.roleId() == null ? Optional.empty() : roles.byId(m.roleId());
    }

    /**
     * The player's rank: {@link #LEADER_RANK} for the leader, the role's
     * rank otherwise, {@link Integer#MAX_VALUE} for non-members. Lower
     * numbers are more senior.
     */
    public int rankOf(UUID playerId) {
        if (playerId == null) return Integer.MAX_VALUE;
        if (playerId.equals(leader)) return LEADER_RANK;
        NationMember m = members.get(playerId);
        if (m == null || m.roleId() == null) return Integer.MAX_VALUE;
        OptionalInt idx = roles.rankOf(m.roleId());
        return idx.isPresent() ? idx.getAsInt() : Integer.MAX_VALUE;
    }

    /** True when actor strictly outranks target (lower numeric rank = higher authority). */
    public boolean outranks(UUID actor, UUID target) {
        if (actor == null || target == null) return false;
        return rankOf(actor) < rankOf(target);
    }

    /** True when the actor's rank is at least as senior as {@code rank}. */
    public boolean canGrantRank(UUID actor, int rank) {
        return rankOf(actor) <= rank;
    }

    /**
     * Whether {@code playerId} holds the given permission. The leader always
     * does; anyone else's access comes solely from their custom role's
     * permissions, so permissions are user-editable.
     */
    public boolean can(UUID playerId, NationPermission permission) {
        if (isLeader(playerId)) return true;
        NationMember m = playerId == null ? null : members.get(playerId);
        if (m == null || m.roleId() == null) return false;
        return roles.byId(m.roleId()).map(r -> r.has(permission)).orElse(false);
    }
}
