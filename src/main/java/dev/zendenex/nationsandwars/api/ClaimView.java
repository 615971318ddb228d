package dev.zendenex.nationsandwars.api;

/**
 * Read-only view of one claimed chunk for other mods.
 */
public record ClaimView(String dimension, int chunkX, int chunkZ) {}
