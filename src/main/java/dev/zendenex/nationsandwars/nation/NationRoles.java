package dev.zendenex.nationsandwars.nation;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.UnaryOperator;

/**
 * The bespoke role set of one nation: an ordered list of {@link NationCustomRole}
 * (index 0 = most senior). Immutable; every structural change returns a new
 * instance.
 *
 * <p>Invariants enforced on every mutation:
 * <ul>
 *   <li>names are unique case-insensitively and pass {@link NationRoleNames#validate};</li>
 *   <li>there is always at least one role.</li>
 * </ul>
 *
 * <p>Roles are referenced by random {@link NationRoleId}, not by rank — the
 * ladder gives display order and relative checks via {@link #rankOf}.
 */
public final class NationRoles {

    private final List<NationCustomRole> roles;

    public static final int OFFICER_SEED_COLOR = 0xFF4AA0E6;
    public static final int MEMBER_SEED_COLOR = 0xFF4DB867;

    private NationRoles(List<NationCustomRole> roles) {
        // List.copyOf gives an unmodifiable list and rejects null elements, so list() can hand out
        // this field directly.
        this.roles = List.copyOf(roles);
    }

    /** Builds a role set from an arbitrary ladder. */
    public static NationRoles of(List<NationCustomRole> roles) {
        Objects.requireNonNull(roles);
        return new NationRoles(roles);
    }

    /**
     * The out-of-the-box ladder: Officer, Member.
     */
    public static NationRoles seedDefaults() {
        // The seed order below is the ranking: Officer sits at index 0 (most senior) and Member at
        // index 1.
        NationCustomRole officer = new NationCustomRole(
                NationRoleId.random(),
                "Officer",
                EnumSet.of(
                        NationPermission.INVITE_MEMBERS,
                        NationPermission.KICK_MEMBERS,
                        NationPermission.CLAIM_LAND,
                        NationPermission.UNCLAIM_LAND,
                        NationPermission.SET_HOME,
                        NationPermission.ACCESS_ADMIN_CHEST,
                        NationPermission.MANAGE_APPLICANTS,
                        NationPermission.SET_MOTD),
                OFFICER_SEED_COLOR);
        NationCustomRole member = new NationCustomRole(
                NationRoleId.random(),
                "Member",
                EnumSet.of(NationPermission.ACCESS_ADMIN_CHEST),
                MEMBER_SEED_COLOR);
        return new NationRoles(List.of(officer, member));
    }

    /** All roles, most senior first. */
    public List<NationCustomRole> list() {
        return roles;
    }

    public int size() {
        return roles.size();
    }

    public Optional<NationCustomRole> byId(NationRoleId id) {
        if (id == null) return Optional.empty();
        // Returns the first match. An id not in the ladder gives empty, never an exception.
        return roles.stream().filter(r -> r.id().equals(id)).findFirst();
    }

    public Optional<NationCustomRole> byName(String name) {
        if (name == null) return Optional.empty();
        // Uses the same trimmed, case-insensitive comparison as the uniqueness check in
        // validateNewName, so a name that is rejected as taken is also found here.
        String t = name.trim();
        return roles.stream().filter(r -> r.name().equalsIgnoreCase(t)).findFirst();
    }

    /** Hierarchy rank of a role (0 = most senior), or empty if unknown. */
    public OptionalInt rankOf(NationRoleId id) {
        if (id == null) return OptionalInt.empty();
        for (int i = 0; i < roles.size(); i++) {
            if (roles.get(i).id().equals(id)) return OptionalInt.of(i);
        }
        return OptionalInt.empty();
    }

    public NationCustomRole atRank(int rank) {
        // Throws IndexOutOfBoundsException for any rank outside 0..size()-1.
        return roles.get(rank);
    }

    /** The lowest-ranked (most junior) role. */
    public NationCustomRole lowestRank() {
        // Relies on the ladder holding at least one role. With none, get(-1) throws
        // IndexOutOfBoundsException.
        return roles.get(roles.size() - 1);
    }

    // =====================================================================
    //  Immutable mutations — each returns a new NationRoles
    // =====================================================================

    /** Appends a new role at the least-senior end. */
    public NationRoles withRoleAdded(String name, Set<NationPermission> permissions) {
        // A null self means every existing role counts toward a name clash.
        String err = validateNewName(name, null);
        if (err != null) throw new IllegalArgumentException(err);
        List<NationCustomRole> next = new ArrayList<>(roles);
        // The trimmed form is stored, so later lookups and uniqueness checks compare like with
        // like.
        next.add(new NationCustomRole(NationRoleId.random(), name.trim(), permissions));
        return new NationRoles(next);
    }

    public NationRoles withRoleRenamed(NationRoleId id, String newName) {
        // Passing the role's own id lets a rename to its current name, or a change of case only,
        // succeed.
        String err = validateNewName(newName, id);
        if (err != null) throw new IllegalArgumentException(err);
        // The name is validated before the id is looked up, so an invalid name is reported even
        // when the id is unknown.
        return replace(id, r -> r.withName(newName.trim()));
    }

    public NationRoles withPermission(NationRoleId id, NationPermission permission, boolean granted) {
        return replace(id, r -> r.withPermission(permission, granted));
    }

    public NationRoles withColor(NationRoleId id, int color) {
        return replace(id, r -> r.withColor(color));
    }

    /**
     * Removes a role. Refuses to remove the last role.
     */
    public NationRoles withRoleRemoved(NationRoleId id) {
        // The existence check runs first, so an unknown id gives IllegalArgumentException even on
        // a one-role ladder.
        if (rankOf(id).isEmpty()) throw new IllegalArgumentException("No such role");
        if (roles.size() <= 1) throw new IllegalStateException("A nation must have at least one role");
        List<NationCustomRole> next = new ArrayList<>(roles);
        next.removeIf(r -> r.id().equals(id));
        return new NationRoles(next);
    }

    public NationRoles withRoleMovedUp(NationRoleId id) {
        int idx = rankOf(id).orElseThrow(() -> new IllegalArgumentException("No such role"));
        // Moving stops at the boundary: the top role cannot go higher than index 0.
        if (idx == 0) throw new IllegalStateException("Already the most senior role");
        return swap(idx, idx - 1);
    }

    public NationRoles withRoleMovedDown(NationRoleId id) {
        int idx = rankOf(id).orElseThrow(() -> new IllegalArgumentException("No such role"));
        // Likewise, the last role cannot move below the end of the list.
        if (idx == roles.size() - 1) throw new IllegalStateException("Already the least senior role");
        return swap(idx, idx + 1);
    }

    /**
     * Only positions change; ids stay the same, so references to either role remain valid while
     * their ranks swap.
     */
    private NationRoles swap(int a, int b) {
        List<NationCustomRole> next = new ArrayList<>(roles);
        NationCustomRole tmp = next.get(a);
        next.set(a, next.get(b));
        next.set(b, tmp);
        return new NationRoles(next);
    }

    private NationRoles replace(NationRoleId id, UnaryOperator<NationCustomRole> fn) {
        // The role keeps its index, so a rename, permission change or colour change never changes
        // its rank.
        int idx = rankOf(id).orElseThrow(() -> new IllegalArgumentException("No such role"));
        List<NationCustomRole> next = new ArrayList<>(roles);
        next.set(idx, fn.apply(next.get(idx)));
        return new NationRoles(next);
    }

    /**
     * Validates a candidate name against format and uniqueness
     * (case-insensitive), ignoring the entry with {@code self}'s id (rename).
     *
     * @return a player-facing reason, or {@code null} if valid
     */
    private String validateNewName(String name, NationRoleId self) {
        String format = NationRoleNames.validate(name);
        if (format != null) return format;
        String t = name.trim();
        boolean taken = roles.stream()
                .anyMatch(r -> !r.id().equals(self) && r.name().equalsIgnoreCase(t));
        return taken ? "A role named '" + t + "' already exists." : null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality depends on order: the same roles ranked differently are not equal.
        return o instanceof NationRoles nr && roles.equals(nr.roles);
    }

    @Override
    public int hashCode() {
        return roles.hashCode();
    }
}
