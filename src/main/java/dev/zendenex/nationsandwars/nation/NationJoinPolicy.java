package dev.zendenex.nationsandwars.nation;

/** A nation's join policy. */
public enum NationJoinPolicy {
    OPEN("Open"),
    APPLICATION("Application"),
    INVITE_ONLY("Invite-only");

    private final String displayName;

    NationJoinPolicy(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /** Lenient parse of user input. Returns null if the input doesn't name a policy. */
    public static NationJoinPolicy parse(String s) {
        if (s == null) return null;
        // Outer whitespace is trimmed and hyphens become underscores, so "invite-only",
        // "Invite_Only" and "INVITE_ONLY" all match. "invite only" returns null.
        String t = s.trim().replace('-', '_');
        for (NationJoinPolicy p : values()) {
            // Matches either the constant name or the display name, case-insensitively.
            if (p.name().equalsIgnoreCase(t) || p.displayName.replace('-', '_').equalsIgnoreCase(t)) {
                return p;
            }
        }
        return null;
    }
}
