package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.ThemeManager;
import dev.zendenex.nationsandwars.client.theme.WnTheme;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Globally replaces {@code ThemeManager.getActiveTheme()} with the WN theme, so every screen
 * drawn with the active theme uses ours.
 */
@Mixin(ThemeManager.class)
public class WnThemeManagerMixin {
    /**
     * This is unconditional: the manager's own choice is never consulted, so every screen using
     * the active theme gets the WN theme.
     */
    @Inject(method = "getActiveTheme", at = @At("HEAD"), cancellable = true)
    private void nationsandwars$useWnTheme(CallbackInfoReturnable<Theme> cir) {
        cir.setReturnValue(WnTheme.THEME);
    }
}
