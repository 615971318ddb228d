package dev.zendenex.nationsandwars.client.leaderboard;

import dev.zendenex.nationsandwars.nation.NationRanking;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.ToIntFunction;

/**
 * How the nation leaderboard ranks its entries. Every metric is a whole-number
 * reading taken from {@link dev.zendenex.nationsandwars.network.WnClientState.NationEntry}.
 * {@link Entry} carries the one-based position alongside each entry.
 */
public final class NationLeaderboard {

    /** Ranking mode for the leaderboard. */
    public enum Metric {
        /** Weighted power rating. */
        POWER("Power", "Most Powerful Nations"),
        /** Number of claims. */
        CLAIMS("Claims", "Largest Nations"),
        /** Nation level. */
        LEVEL("Level", "Highest-Level Nations"),
        /** Member count. */
        MEMBERS("Members", "Largest Nations by Membership"),
        /** Wars won. */
        WARS("Wars", "Most Victorious Nations");

        private final String label;
        private final String heading;

        Metric(String label, String heading) {
            this.label = label;
            this.heading = heading;
        }

        /** Short label for this metric. */
        public String label() { return label; }

        /** Panel heading for this metric. */
        public String heading() { return heading; }

        /** The metric that follows this one in the cycle, wrapping at the end. */
        public Metric next() {
            Metric[] all = values();
            // Wraps from the last constant to the first: WARS.next() gives (4 + 1) % 5 = 0, which
            // is POWER. Reordering or adding constants changes the cycle.
            return all[(ordinal() + 1) % all.length];
        }
    }

    private NationLeaderboard() {}

    /** The reading a {@code metric} ranks {@code n} by; whole-number, ties broken in {@link #rank}. */
    public static int valueOf(WnClientState.NationEntry n, Metric metric) {
        return switch (metric) {
            // Power combines claims, level, wars won and tier weight. Member count does not feed
            // into it.
            case POWER -> NationRanking.power(
                    n.claimCount(), n.level(), n.warsWon(), n.tier().weight());
            case CLAIMS -> n.claimCount();
            case LEVEL -> n.level();
            case MEMBERS -> n.memberCount();
            case WARS -> n.warsWon();
        };
    }

    /** Formats one leaderboard row's subtitle for {@code metric}. */
    public static String detail(WnClientState.NationEntry n, Metric metric) {
        return switch (metric) {
            case POWER -> "power " + valueOf(n, metric);
            // Only exactly 1 is singular, so 0 reads "0 claims".
            case CLAIMS -> n.claimCount() + (n.claimCount() == 1 ? " claim" : " claims");
            case LEVEL -> "level " + n.level();
            case MEMBERS -> n.memberCount() + (n.memberCount() == 1 ? " member" : " members");
            // Losses are shown here, but WARS ranks by warsWon alone.
            case WARS -> n.warsWon() + "W-" + n.warsLost() + "L";
        };
    }

    /** A ranked nation: {@code rank} is one-based and {@code nation} the wrapped entry. */
    public record Entry(int rank, WnClientState.NationEntry nation, int value) {}

    /**
     * Ranks {@code nations} by {@code metric} descending, tie-broken by name
     * (case-insensitive ascending).
     * Returns entries carrying one-based ranks.
     */
    public static List<Entry> rank(List<WnClientState.NationEntry> nations, Metric metric) {
        ToIntFunction<WnClientState.NationEntry> key =
                n -> valueOf(n, metric);
        // reversed() applies only to the int key, so names stay ascending. The stream sort is
        // stable, so names that match ignoring case keep their input order. Empty input gives an
        // empty list.
        List<WnClientState.NationEntry> sorted = nations.stream()
                .sorted(Comparator.comparingInt(key).reversed()
                        .thenComparing(WnClientState.NationEntry::name,
                                String.CASE_INSENSITIVE_ORDER))
                .toList();
        List<Entry> out = new ArrayList<>(sorted.size());
        int rank = 1;
        for (WnClientState.NationEntry n : sorted) {
            // The rank goes up for every entry, even on equal values. Two nations tied on value
            // get ranks 1 and 2, ordered by name.
            out.add(new Entry(rank++, n, valueOf(n, metric)));
        }
        return out;
    }
}
