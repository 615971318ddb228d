/*
 * Pure helpers for a nation list: filter by name, sort in one of three modes, and turn each
 * nation's join policy into the action a player can take and the command text for it. visible
 * chains filter then sort. commandFor turns an actionFor result into command text. Callers supply
 * the NationEntry list; no client state is read here.
 */
package dev.zendenex.nationsandwars.client.browser;

import dev.zendenex.nationsandwars.nation.NationJoinPolicy;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class NationBrowser {

    private NationBrowser() {}

    public enum SortMode {
        JOINABILITY("Joinable First"),
        ALPHABETICAL("A-Z"),
        TIER("Tier");

        private final String label;
        SortMode(String label) { this.label = label; }
        public String label() { return label; }
        /**
         * Cycles in declaration order and wraps from TIER back to JOINABILITY.
         */
        public SortMode next() {
            SortMode[] all = values();
            return all[(ordinal() + 1) % all.length];
        }
    }

    /** What can be done with a given nation. */
    public enum Action { JOIN, APPLY, WITHDRAW, NONE }

    /** Resolve the action for a nation from join policy + whether you've applied. */
    public static Action actionFor(WnClientState.NationEntry n, boolean alreadyApplied) {
        NationJoinPolicy policy = NationJoinPolicy.parse(n.joinPolicy());
        // A policy that parse returns as null leaves the nation with no action, the same as
        // invite-only.
        if (policy == null) return Action.NONE;
        return switch (policy) {
            case OPEN        -> Action.JOIN;
            case APPLICATION -> alreadyApplied ? Action.WITHDRAW : Action.APPLY;
            case INVITE_ONLY -> Action.NONE;
        };
    }

    /** Chat command to run for an action, or null for NONE. */
    public static String commandFor(Action action, String nationName) {
        // Commands carry no leading slash, and the name is appended as given; NONE yields null, so
        // callers must check before sending.
        return switch (action) {
            case JOIN     -> "nation join " + nationName;
            case APPLY    -> "nation apply " + nationName;
            case WITHDRAW -> "nation unapply " + nationName;
            case NONE     -> null;
        };
    }

    /** Filter (by case-insensitive name substring) then sort. */
    public static List<WnClientState.NationEntry> visible(
            List<WnClientState.NationEntry> nations, SortMode mode, String query) {
        return sort(filter(nations, query), mode);
    }

    public static List<WnClientState.NationEntry> filter(List<WnClientState.NationEntry> nations, String query) {
        // A null or blank query returns the very same list unfiltered; otherwise Stream.toList
        // gives a new unmodifiable list.
        if (query == null || query.isBlank()) return nations;
        // The query is trimmed and lowercased with ROOT, so " iron " matches "Iron Coast".
        String q = query.trim().toLowerCase(Locale.ROOT);
        return nations.stream().filter(n -> n.name().toLowerCase(Locale.ROOT).contains(q)).toList();
    }

    public static List<WnClientState.NationEntry> sort(List<WnClientState.NationEntry> nations, SortMode mode) {
        Comparator<WnClientState.NationEntry> byName =
                Comparator.comparing(WnClientState.NationEntry::name, String.CASE_INSENSITIVE_ORDER);
        // TIER puts the highest tier weight first; JOINABILITY orders open, application,
        // invite-only, then unparsed. Both break ties by name, ignoring case.
        Comparator<WnClientState.NationEntry> cmp = switch (mode) {
            case ALPHABETICAL -> byName;
            case TIER -> Comparator.comparingInt((WnClientState.NationEntry n) -> n.tier().weight())
                    .reversed()
                    .thenComparing(byName);
            case JOINABILITY -> Comparator.comparingInt(NationBrowser::joinRank)
                    .thenComparing(byName);
        };
        // Stream sorting of an ordered list is stable, and the result is a new list.
        return nations.stream().sorted(cmp).toList();
    }

    /**
     * Rank 3 for an unparsed policy sorts those nations after every known policy.
     */
    private static int joinRank(WnClientState.NationEntry n) {
        NationJoinPolicy policy = NationJoinPolicy.parse(n.joinPolicy());
        if (policy == null) return 3;
        return switch (policy) {
            case OPEN        -> 0;
            case APPLICATION -> 1;
            case INVITE_ONLY -> 2;
        };
    }
}
