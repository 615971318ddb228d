package dev.zendenex.nationsandwars.nation;

/**
 * Combined power score for the ranking board.
 */
public final class NationRanking {

    private NationRanking() {}

    /**
     * {@code power = claims + level*2 + warsWon*3 + tierWeight*5}.
     */
    public static int power(int claims, int level, int warsWon, int tierWeight) {
        // Example: 10 claims, level 3, 2 wars won, tier weight 1 gives 10 + 6 + 6 + 5 = 27.
        return claims + level * 2 + warsWon * 3 + tierWeight * 5;
    }
}
