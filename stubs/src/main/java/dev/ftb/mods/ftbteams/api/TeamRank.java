// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.api;

public enum TeamRank {
    NONE,
    MEMBER,
    OFFICER,
    OWNER;

    public boolean isAtLeast(TeamRank rank) {
        return ordinal() >= rank.ordinal();
    }
}
