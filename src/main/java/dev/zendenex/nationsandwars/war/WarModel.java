/*
 * Lists the war rule sets, each carrying a display name and a one-line player-facing description,
 * both exposed through plain accessors.
 */
package dev.zendenex.nationsandwars.war;

public enum WarModel {
    /**
     * The descriptions are free text held in fields; editing one changes only what description()
     * returns, not any rule.
     */
    CHUNK_CAPTURE ("Chunk Capture",  "Armies stand in enemy chunks to capture them. First to score limit wins."),
    ATTRITION     ("Attrition",      "Score points by killing enemies in war zones. No territory changes."),
    SIEGE         ("Siege",          "Attacker must hold the defender's home chunk. Defender wins by surviving the war timer."),
    OBJECTIVES    ("Objectives",     "Capture all enemy banner objectives to win."),
    NEGOTIATED    ("Negotiated",     "War score determines negotiating power. War ends by peace treaty or timeout."),
    CONQUEST      ("Conquest",       "Tier-scaled total war. A nation's progression tier is its military might: higher tiers capture far faster and are far harder to conquer. Captured land is annexed; the defender wins by surviving.");

    private final String displayName;
    private final String description;

    /**
     * Enum constructors are implicitly private, so the six constants above are the only instances.
     */
    WarModel(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String displayName() { return displayName; }
    public String description() { return description; }
}
