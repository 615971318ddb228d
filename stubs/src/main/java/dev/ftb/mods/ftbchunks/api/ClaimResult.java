// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

public interface ClaimResult {
    ClaimResult SUCCESS = () -> true;

    boolean isSuccess();

    enum StandardProblem implements ClaimResult {
        NOT_OWNER,
        NOT_ENOUGH_POWER,
        ALREADY_CLAIMED;

        @Override
        public boolean isSuccess() {
            return false;
        }
    }
}
