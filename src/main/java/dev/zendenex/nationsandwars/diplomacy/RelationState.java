package dev.zendenex.nationsandwars.diplomacy;

/**
 * Standing between two nations. Stored and synced by constant name; NEUTRAL is never stored.
 */
public enum RelationState {
    NEUTRAL,
    ALLY,
    ENEMY
}
