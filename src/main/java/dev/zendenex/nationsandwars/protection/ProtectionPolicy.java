package dev.zendenex.nationsandwars.protection;

import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.Optional;

public final class ProtectionPolicy {
    private ProtectionPolicy() {}

    /**
     * @return true when the actor MUST be denied a build/break edit on this chunk.
     * Ops are exempt.
     */
    public static boolean isProtected(NationId chunkOwner,
                                      Optional<NationId> actorNation,
                                      RelationState relation,
                                      boolean actorAtWarWithOwner,
                                      boolean actorIsOp) {
        // Defaults to letting allies build.
        return isProtected(chunkOwner, actorNation, relation, actorAtWarWithOwner, actorIsOp, true);
    }

    /**
     * The checks run in a fixed order. Ops are always allowed, and a nationless actor is always
     * denied whatever the relation. Being at war allows edits before the ally flag is looked at,
     * so reordering these lines changes who can build.
     */
    public static boolean isProtected(NationId chunkOwner,
                                      Optional<NationId> actorNation,
                                      RelationState relation,
                                      boolean actorAtWarWithOwner,
                                      boolean actorIsOp,
                                      boolean ownerAllowsAllyBuild) {
        if (actorIsOp) return false;
        if (actorNation.isEmpty()) return true;          // nationless: hands off
        if (actorNation.get().equals(chunkOwner)) return false; // own nation
        if (actorAtWarWithOwner) return false;           // at war with the owner
        if (relation == RelationState.ALLY && ownerAllowsAllyBuild) return false; // allies in (if allowed)
        return true;                                     // neutral / enemy-not-war / ally-without-build
    }
}
