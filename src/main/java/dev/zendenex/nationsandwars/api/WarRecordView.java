package dev.zendenex.nationsandwars.api;

import java.util.UUID;

/**
 * Read-only view of one finished war for other mods. Winner and loser are {@code null} when no
 * side won; model and reason hold the enum constant names.
 */
public record WarRecordView(
        UUID warId,
        UUID attacker,
        String attackerName,
        UUID defender,
        String defenderName,
        UUID winner,
        UUID loser,
        String model,
        String reason,
        int chunksAnnexed,
        long endedAt) {}
