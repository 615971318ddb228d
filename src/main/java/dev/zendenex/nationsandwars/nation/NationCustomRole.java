/*
 * Immutable value for a nation's custom role: a required id and name, a permission set and an ARGB
 * color. The compact constructor turns the permissions into an unmodifiable copy, so no instance
 * shares the caller's set. Each with* method returns this instance when nothing would change and a
 * new role otherwise. The id never changes, so references to the role outlive edits.
 */
package dev.zendenex.nationsandwars.nation;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

/**
 * User-created governance role with a name, a permission set and a display color.
 */
public record NationCustomRole(NationRoleId id, String name, Set<NationPermission> permissions, int color) {

    /** Default role color (ARGB). */
    public static final int DEFAULT_COLOR = 0xFF9AA5B1;

    public NationCustomRole {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(name, "name");
        // Null or empty input becomes Set.of(). Otherwise Set.copyOf takes an unmodifiable
        // snapshot, so later edits to the caller's set don't reach the role. Set.copyOf also
        // throws on null elements.
        permissions = (permissions == null || permissions.isEmpty())
                ? Set.of() : Set.copyOf(permissions);
    }

    public NationCustomRole(NationRoleId id, String name, Set<NationPermission> permissions) {
        this(id, name, permissions, DEFAULT_COLOR);
    }

    public static NationCustomRole of(NationRoleId id, String name, Set<NationPermission> permissions) {
        return new NationCustomRole(id, name, permissions);
    }

    /** Creates a role with an explicit color. */
    public static NationCustomRole of(NationRoleId id, String name, Set<NationPermission> permissions, int color) {
        return new NationCustomRole(id, name, permissions, color);
    }

    public boolean has(NationPermission permission) {
        return permission != null && permissions.contains(permission);
    }

    public NationCustomRole withName(String newName) {
        return newName.equals(name) ? this : new NationCustomRole(id, newName, permissions, color);
    }

    public NationCustomRole withPermission(NationPermission permission, boolean granted) {
        // Returns this unchanged when there is nothing to do, e.g. granting a permission the role
        // already holds.
        if (permission == null || granted == permissions.contains(permission)) return this;
        // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so the empty
        // case starts from noneOf instead.
        EnumSet<NationPermission> next = permissions.isEmpty()
                ? EnumSet.noneOf(NationPermission.class)
                : EnumSet.copyOf(permissions);
        if (granted) next.add(permission); else next.remove(permission);
        return new NationCustomRole(id, name, next, color);
    }

    public NationCustomRole withColor(int newColor) {
        return color == newColor ? this : new NationCustomRole(id, name, permissions, newColor);
    }

}
