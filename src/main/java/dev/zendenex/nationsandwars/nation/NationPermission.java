package dev.zendenex.nationsandwars.nation;

/**
 * What a nation role may do. Leaders hold every permission. Saved by name and synced as one bit
 * per ordinal, so constants are neither renamed nor reordered.
 */
public enum NationPermission {
    INVITE_MEMBERS,
    KICK_MEMBERS,
    PROMOTE_MEMBERS,
    CLAIM_LAND,
    UNCLAIM_LAND,
    SET_HOME,
    DECLARE_WAR,
    MANAGE_DIPLOMACY,
    MANAGE_SETTINGS,
    MANAGE_ROLES,
    MANAGE_APPLICANTS,
    SET_MOTD,
    ACCESS_ADMIN_CHEST
}
