package dev.zendenex.nationsandwars.api;

import java.util.Set;
import java.util.UUID;

/**
 * Read-only view of a nation for other mods. Members are exposed as a set of UUIDs.
 */
public record NationView(
        UUID id,
        String name,
        String tag,
        UUID leader,
        Set<UUID> memberIds,
        int level,
        int claimCount,
        boolean atWar,
        int color,
        /** Custom banner pixels, or {@code null} when the nation has none. */
        int[] customBanner) {

    /**
     * Clones the array so later edits to the caller's banner can't change this view. A null banner
     * stays null.
     */
    public NationView {
        customBanner = customBanner == null ? null : customBanner.clone();
    }

    @Override
    public int[] customBanner() {
        // Returns a new copy on every call, so callers can't alter the pixels this view holds.
        return customBanner == null ? null : customBanner.clone();
    }

    /** The tag formatted as {@code [TAG]}, or empty when there is no tag. */
    public String tagDisplay() {
        return tag == null || tag.isBlank() ? "" : "[" + tag + "]";
    }

    /** {@code [TAG] name} when tagged, otherwise just the name. */
    public String displayName() {
        return tag == null || tag.isBlank() ? name : tagDisplay() + " " + name;
    }

    public boolean hasCustomBanner() {
        return customBanner != null;
    }

    public boolean isMember(UUID player) {
        return memberIds.contains(player);
    }

    public boolean isLeader(UUID player) {
        return leader.equals(player);
    }
}
