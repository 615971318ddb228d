/*
 * Injects at the head of FTB-Chunks' claim-protection check, so a war rule can waive protection
 * for a single interaction. When the hook says no, the original check runs unchanged.
 */
package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbchunks.api.Protection;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Bypass FTB-Chunks' claim protection for an interaction whenever
 * {@link WnFtbHooks#allowsWarInteraction} allows it for the actor at that position.
 */
@Mixin(ClaimedChunkManagerImpl.class)
public class WarClaimProtectionMixin {
    @Inject(method = "shouldPreventInteraction", at = @At("HEAD"), cancellable = true)
    private void nationsandwars$allowWarInteraction(Entity actor,
                                                    InteractionHand hand,
                                                    BlockPos pos,
                                                    Protection protection,
                                                    Entity targetEntity,
                                                    CallbackInfoReturnable<Boolean> cir) {
        // Only the actor and the position reach the hook. Hand, protection type and target entity
        // are ignored, so one answer covers every kind of interaction at that spot.
        if (WnFtbHooks.allowsWarInteraction(actor, pos)) {
            // Setting false cancels FTB's method, so none of its own ownership or permission
            // checks run for this call.
            cir.setReturnValue(false);
        }
    }
}
