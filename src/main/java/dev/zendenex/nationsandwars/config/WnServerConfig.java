/*
 * Supplies the server's gameplay settings through a NeoForge ModConfigSpec. The spec is built once
 * in the static initializer, and the nested Vals class registers every entry on the builder and
 * keeps a handle to each one. get() hands out a stateless instance whose getters read the live
 * value through getOr each time they are called. If reading throws, the getter returns a
 * hard-coded fallback, and the enum-valued war model falls back to CHUNK_CAPTURE.
 */
package dev.zendenex.nationsandwars.config;

import dev.zendenex.nationsandwars.api.WnGameplayConfig;
import dev.zendenex.nationsandwars.war.WarModel;

import java.util.Arrays;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class WnServerConfig implements WnGameplayConfig {

    /**
     * The built spec is public because the config system has to be given it. The handles in VALS
     * only return file-backed values once the config built from this spec has been loaded.
     */
    public static final ModConfigSpec SPEC;

    /**
     * Holds one handle per entry. It is assigned before SPEC because every define call has to be
     * made on the builder before build() freezes it.
     */
    private static final Vals VALS;

    static {
        // Order matters here: Vals registers all sections and entries on b, and b.build() must
        // come after, or those entries would be missing from SPEC.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        VALS = new Vals(b);
        SPEC = b.build();
    }

    /**
     * Instances have no fields, so every instance reads the same static handles and is
     * interchangeable with any other.
     */
    private WnServerConfig() {}

    /**
     * A fresh instance on each call costs little because it holds no state. Values are read when a
     * getter is called, not when get() is called, so a caller holding an instance sees the current
     * config.
     */
    public static WnGameplayConfig get() {
        return new WnServerConfig();
    }

    @Override
    public int claimsPerMemberBase() {
        // Each fallback here repeats the default given in Vals, so change both together; 8 matches
        // the default of claimsPerMemberBase in the claims section.
        return getOr(VALS.claimsPerMemberBase, 8);
    }

    @Override
    public int claimsPerMemberMax() {
        return getOr(VALS.claimsPerMemberMax, 64);
    }

    @Override
    public boolean requireContiguousClaims() {
        return getOr(VALS.requireContiguousClaims, false);
    }

    @Override
    public int warDeclarationCooldownTicks() {
        return getOr(VALS.warDeclarationCooldownTicks, 2400);
    }

    @Override
    public int warEndCooldownTicks() {
        return getOr(VALS.warEndCooldownTicks, 144000);
    }

    @Override
    public double chunkStrengthDecayRate() {
        return getOr(VALS.chunkStrengthDecayRate, 0.01);
    }

    @Override
    public int minMembersToDeclarWar() {
        return getOr(VALS.minMembersToDeclarWar, 1);
    }

    @Override
    public WarModel warModel() {
        try {
            // defineInList already restricts the stored string to enum constant names, and
            // toUpperCase also lets a lowercase name through. An unknown name, a null value or a
            // failed read all end in the catch and yield CHUNK_CAPTURE.
            return WarModel.valueOf(VALS.warModel.get().toUpperCase());
        } catch (Exception e) {
            return WarModel.CHUNK_CAPTURE;
        }
    }

    @Override
    public int warScoreToWin() {
        return getOr(VALS.warScoreToWin, 100);
    }

    @Override
    public int captureTicksBase() {
        return getOr(VALS.captureTicksBase, 200);
    }

    @Override
    public int siegeHoldTicks() {
        return getOr(VALS.siegeHoldTicks, 12000);
    }

    @Override
    public int attritionPointsPerTick() {
        return getOr(VALS.attritionPointsPerTick, 1);
    }

    @Override
    public int maxConcurrentWarsPerNation() {
        return getOr(VALS.maxConcurrentWarsPerNation, 3);
    }

    @Override
    public int minClaimsToDeclareWar() {
        return getOr(VALS.minClaimsToDeclareWar, 0);
    }

    @Override
    public int soloClaimCap() {
        return getOr(VALS.soloClaimCap, 1);
    }

    @Override
    public boolean requireWarApproval() {
        return getOr(VALS.requireWarApproval, true);
    }

    @Override
    public boolean requireNationApproval() {
        return getOr(VALS.requireNationApproval, true);
    }

    @Override
    public boolean requireBannerApproval() {
        return getOr(VALS.requireBannerApproval, true);
    }

    @Override
    public int annexPercent() {
        return getOr(VALS.annexPercent, 50);
    }

    @Override
    public int postWarProtectionTicks() {
        return getOr(VALS.postWarProtectionTicks, 6000);
    }

    @Override
    public boolean allowFriendlyFire() {
        return getOr(VALS.allowFriendlyFire, false);
    }

    @Override
    public boolean claimEnvironmentProtection() {
        return getOr(VALS.claimEnvironmentProtection, true);
    }

    @Override
    public int conquestScoreBase() {
        return getOr(VALS.conquestScoreBase, 20);
    }

    @Override
    public int homeTeleportChannelTicks() {
        return getOr(VALS.homeTeleportChannelTicks, 100);
    }

    /**
     * Shared guard for every typed getter: returns val.get() as is, and returns fallback only if
     * the read throws (for example before the config is loaded). No range or null check is done
     * here; ranges are enforced by the spec itself.
     */
    private static <T> T getOr(ModConfigSpec.ConfigValue<T> val, T fallback) {
        try {
            return val.get();
        } catch (Exception e) {
            return fallback;
        }
    }

    /**
     * Section names come from push/pop pairs (claims, war, outcome, combat, territory), and each
     * entry's key is the string passed to define. A key can differ from its field name, e.g.
     * warDeclarationCooldownTicks is stored as "declarationCooldownTicks" under "war".
     */
    private static final class Vals {
        final ModConfigSpec.IntValue claimsPerMemberBase;
        final ModConfigSpec.IntValue claimsPerMemberMax;
        final ModConfigSpec.IntValue soloClaimCap;
        final ModConfigSpec.BooleanValue requireContiguousClaims;
        final ModConfigSpec.IntValue warDeclarationCooldownTicks;
        final ModConfigSpec.IntValue warEndCooldownTicks;
        final ModConfigSpec.DoubleValue chunkStrengthDecayRate;
        final ModConfigSpec.IntValue minMembersToDeclarWar;
        final ModConfigSpec.ConfigValue<String> warModel;
        final ModConfigSpec.IntValue warScoreToWin;
        final ModConfigSpec.IntValue captureTicksBase;
        final ModConfigSpec.IntValue siegeHoldTicks;
        final ModConfigSpec.IntValue attritionPointsPerTick;
        final ModConfigSpec.IntValue maxConcurrentWarsPerNation;
        final ModConfigSpec.IntValue minClaimsToDeclareWar;
        final ModConfigSpec.BooleanValue requireWarApproval;
        final ModConfigSpec.BooleanValue requireNationApproval;
        final ModConfigSpec.BooleanValue requireBannerApproval;
        final ModConfigSpec.IntValue annexPercent;
        final ModConfigSpec.IntValue postWarProtectionTicks;
        final ModConfigSpec.BooleanValue allowFriendlyFire;
        final ModConfigSpec.BooleanValue claimEnvironmentProtection;
        final ModConfigSpec.IntValue conquestScoreBase;
        final ModConfigSpec.IntValue homeTeleportChannelTicks;

        Vals(ModConfigSpec.Builder b) {
            b.push("claims");
            // The last two arguments of defineInRange are the inclusive bounds the spec checks
            // against, e.g. claimsPerMemberBase accepts 1 to 512 with default 8.
            claimsPerMemberBase         = b.comment("Base claims per member").defineInRange("claimsPerMemberBase", 8, 1, 512);
            claimsPerMemberMax          = b.comment("Hard cap on total claims per nation").defineInRange("claimsPerMemberMax", 64, 1, 4096);
            // A lower bound of 0 is allowed here, unlike claimsPerMemberBase whose minimum is 1.
            soloClaimCap                = b.comment("Claim cap for a player who hasn't joined or founded a nation").defineInRange("soloClaimCap", 1, 0, 4096);
            requireContiguousClaims     = b.comment("Require voluntary claims to border your nation's existing territory in the same dimension (anti-grief)").define("requireContiguousClaims", false);
            b.pop();

            b.push("war");
            // Integer.MAX_VALUE as the upper bound means the only limit is a non-negative int; 0
            // is allowed for this delay.
            warDeclarationCooldownTicks = b.comment("Ticks between war declaration and war start (2400 = 2 min)").defineInRange("declarationCooldownTicks", 2400, 0, Integer.MAX_VALUE);
            warEndCooldownTicks         = b.comment("Ticks until a war times out (144000 = 2 hours)").defineInRange("endCooldownTicks", 144_000, 1, Integer.MAX_VALUE);
            minMembersToDeclarWar       = b.comment("Minimum members a nation must have to declare war").defineInRange("minMembersToDeclarWar", 1, 1, 100);
            // The allowed list is taken from WarModel.values(), so adding or renaming an enum
            // constant changes which strings the config file accepts without editing this line.
            warModel                    = b.comment("War model: CHUNK_CAPTURE, ATTRITION, SIEGE, OBJECTIVES, NEGOTIATED")
                    .defineInList("warModel", "CHUNK_CAPTURE",
                            Arrays.stream(WarModel.values()).map(Enum::name).toList());
            warScoreToWin               = b.comment("Score threshold to win a war (CHUNK_CAPTURE, ATTRITION, OBJECTIVES)").defineInRange("warScoreToWin", 100, 1, 10_000);
            captureTicksBase            = b.comment("Ticks required to capture one chunk").defineInRange("captureTicksBase", 200, 1, 72_000);
            siegeHoldTicks              = b.comment("Ticks attacker must hold defender home to win a SIEGE war").defineInRange("siegeHoldTicks", 12_000, 1, Integer.MAX_VALUE);
            attritionPointsPerTick      = b.comment("War-score points per enemy-owned chunk a side has presence in, per scoring interval (ATTRITION, NEGOTIATED)").defineInRange("attritionPointsPerTick", 1, 0, 10_000);
            maxConcurrentWarsPerNation  = b.comment("Maximum simultaneous active wars per nation").defineInRange("maxConcurrentWarsPerNation", 3, 1, 100);
            minClaimsToDeclareWar       = b.comment("Minimum claimed chunks a nation must own to declare war").defineInRange("minClaimsToDeclareWar", 0, 0, 4096);
            requireWarApproval          = b.comment("Require staff to approve war declarations (/wn admin war approve) before the countdown starts").define("requireWarApproval", true);
            requireNationApproval       = b.comment("Require staff to approve nation creation (/wn admin nation approve <player>) before the nation is founded").define("requireNationApproval", true);
            requireBannerApproval       = b.comment("Require staff to approve a nation's custom-painted banner (/wn admin banner approve <nation>) before it replaces the current one").define("requireBannerApproval", true);
            b.pop();

            b.push("outcome");
            // Bounded to 0..100 so the value can be used directly as a percentage.
            annexPercent                = b.comment("Percent of loser claims annexed by winner on a decisive win").defineInRange("annexPercent", 50, 0, 100);
            postWarProtectionTicks      = b.comment("Ticks of re-declaration immunity granted to the loser after a war").defineInRange("postWarProtectionTicks", 6000, 0, Integer.MAX_VALUE);
            b.pop();

            b.push("combat");
            allowFriendlyFire           = b.comment("Whether allied nation members can damage each other").define("allowFriendlyFire", false);
            claimEnvironmentProtection  = b.comment("Shield claimed land from explosions, cross-border pistons, mob block-breaking and trampling").define("claimEnvironmentProtection", true);
            conquestScoreBase           = b.comment("CONQUEST base score; attacker win threshold = this * defender tier weight, points per capture = attacker tier weight").defineInRange("conquestScoreBase", 20, 1, 100_000);
            b.pop();

            b.push("territory");
            // The only double entry; its allowed range is 0.0 to 1.0 inclusive, with default 0.01.
            chunkStrengthDecayRate      = b.comment("Strength decay rate per tick for unclaimed/inactive chunks").defineInRange("chunkStrengthDecayRate", 0.01, 0.0, 1.0);
            homeTeleportChannelTicks        = b.comment("Ticks a nation-home 'Go Home' teleport channels for before completing; cancelled by damage or movement (100 = 5s). 0 disables the channel (instant teleport).").defineInRange("homeTeleportChannelTicks", 100, 0, 72_000);
            b.pop();
        }
    }
}
