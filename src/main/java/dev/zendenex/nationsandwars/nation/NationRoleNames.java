package dev.zendenex.nationsandwars.nation;

/**
 * Validation rules for nation-custom role names. Pure domain validation — no Minecraft
 * types.
 */
public final class NationRoleNames {

    public static final int MIN = 2;
    public static final int MAX = 24;
    private static final char SECTION_SIGN = '§';

    private NationRoleNames() {}

    /**
     * @return null if valid; otherwise a short human-readable reason.
     */
    public static String validate(String raw) {
        if (raw == null) return "Role name is required.";
        // Same rules as NationNames but with a 2 to 24 char range, checked on the trimmed name. "
        // a  " fails MIN.
        String t = raw.trim();
        if (t.length() < MIN) return "Role name must be at least " + MIN + " characters.";
        if (t.length() > MAX) return "Role name must be at most " + MAX + " characters.";
        for (int i = 0; i < t.length(); i++) {
            char c = t.charAt(i);
            if (c == SECTION_SIGN) return "Role name cannot contain formatting codes.";
            // Chars below space and DEL are rejected; non-ASCII passes.
            if (c < 0x20 || c == 0x7f) return "Role name cannot contain control characters.";
        }
        return null;
    }
}
