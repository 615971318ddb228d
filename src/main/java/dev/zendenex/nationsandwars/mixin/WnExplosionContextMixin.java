/*
 * Wraps FTB-Chunks' explosion handling between a begin call and an end call on WnFtbHooks, so hook
 * calls made while FTB processes the detonation happen with that level and explosion already
 * handed over. Begin must come first and end last; the two injection points fix that order.
 */
package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbchunks.FTBChunks;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Brackets FTB-Chunks' whole explosion detonation with an explosion context in
 * {@link WnFtbHooks}: begun at the method head, ended on return.
 */
@Mixin(FTBChunks.class)
public class WnExplosionContextMixin {
    /**
     * HEAD runs before any of FTB's explosion logic, so the begin call precedes everything the
     * method does.
     */
    @Inject(method = "explosionDetonate", at = @At("HEAD"))
    private void nationsandwars$beginExplosion(Level level,
                                               Explosion explosion,
                                               List<Entity> affectedEntities,
                                               CallbackInfo ci) {
        WnFtbHooks.beginExplosion(level, explosion);
    }

    /**
     * RETURN fires before each normal return; if the method throws instead, this end call does not
     * run.
     */
    @Inject(method = "explosionDetonate", at = @At("RETURN"))
    private void nationsandwars$endExplosion(Level level,
                                             Explosion explosion,
                                             List<Entity> affectedEntities,
                                             CallbackInfo ci) {
        WnFtbHooks.endExplosion();
    }
}
