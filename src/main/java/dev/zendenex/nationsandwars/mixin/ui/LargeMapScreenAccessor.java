package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and clears the large map's grab state, for {@link WnMapClaimClickMixin}.
 */
@Mixin(LargeMapScreen.class)
public interface LargeMapScreenAccessor {
    @Accessor("grabbed")
    int wn$grabbed();

    @Accessor("grabbed")
    void wn$setGrabbed(int grabbed);
}
