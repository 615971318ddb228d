package dev.zendenex.nationsandwars.nation;

/**
 * The five political tiers a nation can advance through.
 *
 * <p>Province -> Region -> Nation -> Empire -> Superpower. Each tier
 * has a numeric {@link #tierNumber TIER}, a player-facing display name, and
 * a {@link #troopCap()} - the maximum starting troop count an offensive
 * force of this tier can field.
 */
public enum NationTier {

    /**
     * Declaration order matches tierNumber, and parse scans values() in this order.
     */
    PROVINCE(  "Province",   1,  5),
    REGION(    "Region",     2, 10),
    NATION(    "Nation",     3, 20),
    EMPIRE(    "Empire",     4, 30),
    SUPERPOWER("Superpower", 5, 50);

    private final String displayName;
    private final int tierNumber;
    private final int troopCap;

    NationTier(String displayName, int tierNumber, int troopCap) {
        this.displayName = displayName;
        this.tierNumber = tierNumber;
        this.troopCap = troopCap;
    }

    /** The player-facing name. */
    public String displayName() {
        return displayName;
    }

    /** Numeric ordering 1..5. */
    public int tierNumber() {
        return tierNumber;
    }

    /**
     * The maximum starting-troop count allowed for an offensive force of
     * this tier.
     */
    public int troopCap() {
        return troopCap;
    }

    /**
     * The weight for one nation of this tier: one fifth of
     * {@link #troopCap}.
     */
    public int weight() {
        // Integer division: caps 5, 10, 20, 30, 50 give weights 1, 2, 4, 6, 10.
        return troopCap / 5;
    }

    /**
     * Parses a player-typed tier token. Accepts the canonical enum name or
     * the display name (case-insensitive), or the tier number. Returns
     * {@code null} for anything unrecognised.
     */
    public static NationTier parse(String s) {
        if (s == null) return null;
        String t = s.trim();
        for (NationTier nt : values()) {
            // For NATION the enum name and display name coincide, so either spelling matches.
            if (nt.name().equalsIgnoreCase(t)
                    || nt.displayName.equalsIgnoreCase(t)
                    || Integer.toString(nt.tierNumber).equals(t)) {
                return nt;
            }
        }
        return null;
    }
}
