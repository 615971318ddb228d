package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.nation.NationId;

/**
 * One finished war in the history. Winner and loser may be null when no side won. Names are
 * copied at resolution time; "?" stands for a nation that could not be found.
 */
public record WarRecord(
        WarId warId,
        NationId attacker,
        String attackerName,
        NationId defender,
        String defenderName,
        NationId winner,
        NationId loser,
        WarModel model,
        WarEndReason reason,
        int chunksAnnexed,
        long endedAt) {

    /** True when one side won; anything else is a draw. */
    public boolean decisive() {
        return winner != null;
    }

    public String winnerName() {
        if (winner == null) return "?";
        return winner.equals(attacker) ? attackerName : defenderName;
    }
}
