package dev.zendenex.nationsandwars.war;

/**
 * Separate running scores for attacker and defender; a side wins once its score reaches the
 * scoreToWin threshold.
 */
public record WarScore(int attackerScore, int defenderScore) {

    public static WarScore zero() {
        return new WarScore(0, 0);
    }

    public WarScore addAttacker(int points) {
        // Returns a new score; the record is immutable. Points are added as given, so negative
        // points lower the score.
        return new WarScore(attackerScore + points, defenderScore);
    }

    public WarScore addDefender(int points) {
        return new WarScore(attackerScore, defenderScore + points);
    }

    public boolean attackerWins(int threshold) {
        // The threshold is inclusive: with scoreToWin 100, a score of exactly 100 wins.
        return attackerScore >= threshold;
    }

    public boolean defenderWins(int threshold) {
        return defenderScore >= threshold;
    }

    public int total() {
        return attackerScore + defenderScore;
    }
}
