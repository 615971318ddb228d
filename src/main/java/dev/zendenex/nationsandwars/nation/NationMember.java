package dev.zendenex.nationsandwars.nation;

import java.util.Objects;
import java.util.UUID;

/**
 * Value object for a nation's membership record.
 *
 * The member holds either the leader role (roleId == null) or a custom role reference
 * (roleId != null).
 */
public record NationMember(UUID playerId, NationRoleId roleId, long joinedAt) {

    public NationMember {
        // Only playerId is required; a null roleId is meaningful and marks the leader.
        Objects.requireNonNull(playerId);
    }

    public NationMember(UUID playerId, NationRoleId roleId) {
        // joinedAt defaults to the current wall-clock time in milliseconds.
        this(playerId, roleId, System.currentTimeMillis());
    }

    public NationMember withRoleId(NationRoleId newRoleId) {
        // Keeps joinedAt. Passing null makes this member the leader.
        return new NationMember(playerId, newRoleId, joinedAt);
    }

    /** Derived from roleId — null roleId = leader. */
    public boolean isLeader() {
        return roleId == null;
    }
}
