package dev.zendenex.nationsandwars.nation;

import java.util.Locale;
import java.util.Set;

/**
 * Ruleset + normalisation for nation tags.
 *
 * <p>Tags are the short code shown in brackets before player names
 * (for example {@code [PM] Name}).
 *
 * <p>The blacklist is a list of obscene / banned words and reserved
 * staff-like words.
 *
 * <p>This class is a pure utility — no Minecraft imports — so it is
 * unit-testable on its own.
 */
public final class NationTags {

    /** Minimum length inclusive. */
    public static final int MIN = 2;
    /** Maximum length inclusive. */
    public static final int MAX = 5;

    /**
     * Cosmetic-name blacklist. Tested against the upper-case normalised
     * form so callers do not need to normalise twice.
     */
    private static final Set<String> BLACKLIST = Set.of(
            "ASS", "ARSE", "ANUS", "ANAL",
            "CUM", "FAP", "TIT", "TITS",
            "FUCK", "SHIT", "CUNT", "COCK", "DICK", "PISS", "WANK",
            "SLUT", "RAPE", "PORN", "FAG", "FAGS",
            "KKK", "NAZI", "NIG", "NIGA", "KIKE", "COON",
            "DYKE", "SPIC",
            "ISIS", "ISIL",
            "MOD", "DEV", "ADMIN", "STAFF", "OWNER"
    );

    private NationTags() {
    }

    /**
     * Validates a candidate tag.
     *
     * @return {@code null} if valid; otherwise a short, player-facing
     *         reason that explains the rule that was violated.
     */
    public static String validate(String raw) {
        if (raw == null || raw.isBlank()) return "Tag is required.";
        // Length and character checks apply to the trimmed form. Locale.ROOT keeps case mapping
        // the same on every server locale.
        String t = raw.trim().toUpperCase(Locale.ROOT);
        if (t.length() < MIN) return "Tag must be at least " + MIN + " characters.";
        if (t.length() > MAX) return "Tag must be at most " + MAX + " characters.";
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            // Only ASCII A-Z and 0-9 pass. Lower-case input is accepted because it was upper-cased
            // above.
            if (!((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))) {
                return "Tag may only contain letters and numbers.";
            }
        }
        // Matches the whole normalised tag only, not substrings within it.
        if (BLACKLIST.contains(t)) return "That tag is not allowed.";
        return null;
    }

    /** Returns the canonical (upper-case trimmed) form of a tag. */
    public static String normalise(String raw) {
        // Does not validate, and throws NullPointerException on null input. Run validate first.
        return raw.trim().toUpperCase(Locale.ROOT);
    }
}
