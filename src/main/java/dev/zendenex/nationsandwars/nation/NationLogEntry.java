package dev.zendenex.nationsandwars.nation;

/**
 * One line of a nation's activity log; timestamp is epoch milliseconds.
 */
public record NationLogEntry(long timestamp, String message) {}
