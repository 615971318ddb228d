/*
 * Injects at the head of FTB-Chunks' static piston check and answers "do not prevent" when the war
 * hook permits the push. Otherwise the call falls through to FTB's logic.
 */
package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbchunks.util.PistonHelper;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets a piston move blocks across FTB claim boundaries when
 * {@link WnFtbHooks#allowsWarPiston} allows it; otherwise FTB's own check decides.
 */
@Mixin(PistonHelper.class)
public class WarPistonProtectionMixin {
    @Inject(method = "shouldPreventPistonMovement", at = @At("HEAD"), cancellable = true)
    private static void nationsandwars$allowWarPiston(Level level,
                                                      BlockPos pistonPos,
                                                      PistonStructureResolver resolver,
                                                      CallbackInfoReturnable<Boolean> cir) {
        // Level, piston position and the structure resolver are all handed to the hook, and its
        // answer alone decides whether FTB's check is skipped.
        if (WnFtbHooks.allowsWarPiston(level, pistonPos, resolver)) {
            // FALSE means movement is not prevented. Returning it cancels FTB's method, so its
            // claim-boundary logic never runs for this push.
            cir.setReturnValue(Boolean.FALSE);
        }
    }
}
