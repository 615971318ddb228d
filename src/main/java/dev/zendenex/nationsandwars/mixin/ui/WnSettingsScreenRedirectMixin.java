/*
 * Intercepts every FTB Library screen as it starts to open. For an EditConfigScreen whose config
 * group id is ftbteamsconfig, while the player is in a nation, it shows the nation settings screen
 * instead and cancels the normal opening.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationSettingsScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Redirects opening an {@link EditConfigScreen} for the {@code ftbteamsconfig} group to the nation
 * settings screen while the player is in a nation.
 */
@Mixin(BaseScreen.class)
public abstract class WnSettingsScreenRedirectMixin {
    /**
     * Supplies the screen the config screen would have returned to, so the replacement keeps the
     * same parent.
     */
    @Shadow public abstract Screen getPrevScreen();

    @Inject(method = "openGui", at = @At("HEAD"), cancellable = true)
    private void wn$redirectSettingsToNationSettings(CallbackInfo ci) {
        if ((Object) this instanceof EditConfigScreen ecs) {
            EditConfigScreenAccessor acc = (EditConfigScreenAccessor) ecs;
            // Any other group id, or a player outside a nation, falls through to the normal
            // opening.
            if (!"ftbteamsconfig".equals(acc.wn$group().getId())) return;
            if (!WnClientState.get().inNation()) return;
            Minecraft.getInstance().setScreen(new WnNationSettingsScreen(this.getPrevScreen()));
            // Cancelling at the start of openGui stops the config screen from ever being shown.
            ci.cancel();
        }
    }
}
