package dev.zendenex.nationsandwars.api;

import dev.zendenex.nationsandwars.war.WarModel;

/**
 * A read-only view of gameplay configuration values.
 */
public interface WnGameplayConfig {

    int claimsPerMemberBase();

    int claimsPerMemberMax();

    /** Cooldown after declaring war, in ticks. */
    int warDeclarationCooldownTicks();

    /** Cooldown after a war ends, in ticks. */
    int warEndCooldownTicks();

    /** Chunk strength decay rate. */
    double chunkStrengthDecayRate();

    /** Minimum members required before a nation may declare war. */
    int minMembersToDeclarWar();

    // ---- live-war behavior ----

    /** Which live-war model to run. */
    WarModel warModel();

    /** War score needed to win. */
    int warScoreToWin();

    /** Base ticks for capturing a chunk. */
    int captureTicksBase();

    /** Ticks a siege hold lasts. */
    int siegeHoldTicks();

    /** Attrition points credited per tick. */
    int attritionPointsPerTick();

    // ---- admin / moderation / win flows ----

    /** Max concurrent wars a single nation may take part in. */
    default int maxConcurrentWarsPerNation() {
        // These defaults apply unless an implementation overrides them. The abstract methods above
        // have no fallback.
        return 3;
    }

    /** Minimum claimed chunks before a nation may declare war. */
    default int minClaimsToDeclareWar() {
        return 0;
    }

    /** Max claims a solo player may hold. */
    default int soloClaimCap() {
        return 1;
    }

    /** When true, a war declaration requires approval. */
    default boolean requireWarApproval() {
        return false;
    }

    /** When true, a new nation creation requires approval. */
    default boolean requireNationApproval() {
        return false;
    }

    /** When true, a banner change requires approval. */
    default boolean requireBannerApproval() {
        return false;
    }

    /** When true, a chunk claim is only allowed if it is adjacent to one the nation already owns. */
    default boolean requireContiguousClaims() {
        return false;
    }

    /** Percent of loser chunks annexed to the winner. */
    default int annexPercent() {
        // A value of 50 means half of the loser's chunks.
        return 50;
    }

    /** Ticks of protection granted after a war resolves. */
    default int postWarProtectionTicks() {
        // At 20 ticks per second, 6000 ticks is five minutes.
        return 6000;
    }

    /** When true, friendly fire is allowed. */
    default boolean allowFriendlyFire() {
        return false;
    }

    /** When true, environmental damage inside claims is contained. */
    default boolean claimEnvironmentProtection() {
        return true;
    }

    /** Base score granted for a conquest. */
    default int conquestScoreBase() {
        // Returned as a plain int with no unit.
        return 20;
    }

    /** Ticks of channeling needed to home-teleport. */
    default int homeTeleportChannelTicks() {
        // At 20 ticks per second, 100 ticks is five seconds of channeling.
        return 100;
    }
}
