package dev.zendenex.nationsandwars.nation;

/**
 * A nation's colour as a packed ARGB int. The int is kept as given.
 */
public record NationColor(int argb) {

    private static final NationColor DEFAULT = new NationColor(0xFF888888);

    public static NationColor defaultColor() {
        return DEFAULT;
    }

    /**
     * Parses {@code RRGGBB} or {@code #RRGGBB} into an opaque colour. A malformed value throws
     * IllegalArgumentException.
     */
    public static NationColor fromHex(String hex) {
        if (hex == null) throw new IllegalArgumentException("No color given");
        String s = hex.trim();
        if (s.startsWith("#")) s = s.substring(1);
        if (s.length() != 6 || !s.chars().allMatch(c -> Character.digit(c, 16) >= 0)) {
            throw new IllegalArgumentException("Expected RRGGBB or #RRGGBB: " + hex);
        }
        int rgb = Integer.parseInt(s, 16);
        return new NationColor(0xFF000000 | rgb);
    }

    /** {@code #RRGGBB} in upper case, without the alpha. */
    public String toHex() {
        return String.format("#%06X", argb & 0x00FFFFFF);
    }
}
