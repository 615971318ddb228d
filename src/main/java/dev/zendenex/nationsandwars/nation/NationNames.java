package dev.zendenex.nationsandwars.nation;

/**
 * Validation helpers for nation names. Rejects anything that would break
 * chat formatting (section signs, control codes).
 */
public final class NationNames {

    public static final int MIN = 3;
    public static final int MAX = 32;
    private static final char SECTION_SIGN = '§';

    private NationNames() {}

    /**
     * @param raw candidate name
     * @return null if valid; otherwise a short human-readable reason
     */
    public static String validate(String raw) {
        if (raw == null) return "Nation name is required.";
        // Checks run on the trimmed name, so "  ab  " has length 2 and fails MIN. The trimmed
        // value isn't returned.
        String t = raw.trim();
        // Length is counted in UTF-16 chars.
        if (t.length() < MIN) return "Nation name must be at least " + MIN + " characters.";
        if (t.length() > MAX) return "Nation name must be at most " + MAX + " characters.";
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == SECTION_SIGN) return "Nation name cannot contain formatting codes.";
            // Rejects chars below space and DEL; non-ASCII characters pass.
            if (c < 0x20 || c == 0x7f) return "Nation name cannot contain control characters.";
        }
        return null;
    }
}
