package dev.zendenex.nationsandwars.claim;

import dev.zendenex.nationsandwars.diplomacy.DiplomacyStore;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationDirectory;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.protection.ProtectionPolicy;
import dev.zendenex.nationsandwars.war.WarRegistry;

import java.util.UUID;

/**
 * Resolves whether an actor may modify a claimed chunk, by composing {@link ClaimStore},
 * {@link NationDirectory}, {@link WarRegistry}, and {@link DiplomacyStore}, then delegating to
 * {@link ProtectionPolicy}.
 */
public final class ClaimProtectionPolicy {

    private ClaimProtectionPolicy() {}

    /** Outcome of a modification attempt in a claimed chunk. */
    public enum Decision { ALLOW, DENY }

    /**
     * @param chunk    the chunk being modified
     * @param actor    UUID of the player attempting the modification
     * @param claims   the {@link ClaimStore} (source of chunk ownership)
     * @param nations  the {@link NationDirectory} (resolves actor → nation)
     * @param wars     the {@link WarRegistry} (war status between nations)
     * @param diplomacy the {@link DiplomacyStore} (relation between nations)
     * @param actorIsOp whether the actor is an operator
     * @return {@link Decision#ALLOW} if no nation owns the chunk, or the owner's
     *         {@link ProtectionPolicy} check permits the modification; {@link Decision#DENY} otherwise
     */
    public static Decision mayModify(ClaimKey chunk, UUID actor, ClaimStore claims,
                                     NationDirectory nations, WarRegistry wars, DiplomacyStore diplomacy,
                                     boolean actorIsOp) {
        var owner = claims.owner(chunk);
        // Unclaimed chunks are open to everyone, including players with no nation.
        if (owner.isEmpty()) return Decision.ALLOW;

        NationId ownerNation = owner.get();
        // Empty when the actor belongs to no nation. That case is treated below as not at war and
        // NEUTRAL.
        var actorNationId = nations.findByPlayer(actor).map(n -> n.id());

        boolean atWar = actorNationId.map(id -> wars.areAtWar(id, ownerNation)).orElse(false);
        RelationState relation = actorNationId
                .map(id -> diplomacy.relation(id, ownerNation))
                .orElse(RelationState.NEUTRAL);
        // If the owner nation is missing from the directory, ally building defaults to allowed.
        boolean ownerAllowsAllyBuild = nations.findById(ownerNation)
                .map(n -> n.allowAllyBuild()).orElse(true);

        // isProtected returns true when protection applies, so true maps to DENY.
        boolean denied = ProtectionPolicy.isProtected(
                ownerNation, actorNationId, relation, atWar, actorIsOp, ownerAllowsAllyBuild);
        return denied ? Decision.DENY : Decision.ALLOW;
    }

    /**
     * Whether the chunk is currently claimed by any nation.
     */
    public static boolean isClaimed(ClaimKey chunk, ClaimStore claims) {
        return claims.owner(chunk).isPresent();
    }

    /**
     * Whether a piston should be blocked from moving a block from one chunk to another. Blocked if
     * the destination chunk is claimed and not owned by the same nation as the piston's chunk.
     *
     * @param pistonChunk the chunk the piston block is in
     * @param movedChunk  the adjacent chunk the moved block would be pushed/pulled into
     * @param claims      the {@link ClaimStore}
     * @return {@code true} if the piston should not fire
     */
    public static boolean pistonBlocked(ClaimKey pistonChunk, ClaimKey movedChunk,
                                        ClaimStore claims) {
        // Only the destination's owner decides. A piston in wilderness pushing into a claim is
        // blocked, because the two owner Optionals differ. Pushing from a chunk owned by nation A
        // into another chunk owned by A is allowed.
        var moved = claims.owner(movedChunk);
        if (moved.isEmpty()) {
            // moving into wilderness is fine
            return false;
        }
        // crossing a boundary between different owners is not allowed
        return !moved.equals(claims.owner(pistonChunk));
    }

    /**
     * Whether an environmental event caused on behalf of {@code actorNation} should be allowed in a
     * chunk owned by {@code ownerNation}, using the same {@link ProtectionPolicy} check as
     * {@link #mayModify} without an operator override.
     *
     * @param ownerNation the owner of the chunk
     * @param actorNation the actor's nation (empty if the actor has no nation)
     * @param nations     the {@link NationDirectory}
     * @param wars        the {@link WarRegistry}
     * @param diplomacy   the {@link DiplomacyStore}
     * @return {@code true} if the environmental event should be allowed
     */
    public static boolean environmentalException(NationId ownerNation,
                                                 java.util.Optional<NationId> actorNation,
                                                 NationDirectory nations,
                                                 WarRegistry wars,
                                                 DiplomacyStore diplomacy) {
        // Uses the same derivation as mayModify, but the operator flag is fixed to false below.
        // Environmental effects therefore never bypass protection through op status.
        boolean atWar = actorNation.map(id -> wars.areAtWar(id, ownerNation)).orElse(false);
        RelationState relation = actorNation
                .map(id -> diplomacy.relation(id, ownerNation))
                .orElse(RelationState.NEUTRAL);
        boolean ownerAllowsAllyBuild = nations.findById(ownerNation)
                .map(n -> n.allowAllyBuild()).orElse(true);

        // if the policy would deny this actor, the environmental event is blocked as well
        boolean denied = ProtectionPolicy.isProtected(
                ownerNation, actorNation, relation, atWar, false, ownerAllowsAllyBuild);
        // Inverted because this method answers "allowed", not "protected".
        return !denied;
    }
}
