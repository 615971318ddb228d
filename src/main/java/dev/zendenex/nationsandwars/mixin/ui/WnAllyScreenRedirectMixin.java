package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftbteams.client.gui.AllyScreen;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the "Manage Allies" page with the diplomacy screen while the player
 * has a nation, so every route that opens an {@code AllyScreen} lands there.
 *
 * <p>The diplomacy screen is given the ally screen's previous screen, so its
 * Back button returns to wherever the page was opened from.
 */
@Mixin(BaseScreen.class)
public abstract class WnAllyScreenRedirectMixin {

    @Shadow
    public abstract Screen getPrevScreen();

    /**
     * Injected at HEAD of BaseScreen.openGui, which every screen shares, so the instanceof check
     * limits it to the ally page. Cancelling stops the stock page from opening.
     */
    @Inject(method = "openGui", at = @At("HEAD"), cancellable = true)
    private void wn$redirectAllyScreenToDiplomacy(CallbackInfo ci) {
        if ((Object) this instanceof AllyScreen && WnClientState.get().inNation()) {
            // Handing over getPrevScreen keeps the Back button's target. The ally screen itself is
            // never shown.
            Minecraft.getInstance().setScreen(new DiplomacyScreen(getPrevScreen()));
            ci.cancel();
        }
    }
}
