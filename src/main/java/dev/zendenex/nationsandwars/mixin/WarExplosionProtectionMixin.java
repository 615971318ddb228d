package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets explosions through a claimed chunk's protection when
 * {@link WnFtbHooks#allowsWarExplosion} allows it for that chunk. No other chunks are loosened.
 */
@Mixin(ClaimedChunkImpl.class)
public class WarExplosionProtectionMixin {
    @Shadow @Final private ChunkDimPos pos;

    /**
     * The shadowed final position tells the hook which chunk is asking. This only ever forces
     * TRUE; when the hook declines, the chunk's own explosion setting stands.
     */
    @Inject(method = "allowExplosions", at = @At("HEAD"), cancellable = true)
    private void nationsandwars$allowWarExplosion(CallbackInfoReturnable<Boolean> cir) {
        if (WnFtbHooks.allowsWarExplosion(pos)) {
            cir.setReturnValue(Boolean.TRUE);
        }
    }
}
