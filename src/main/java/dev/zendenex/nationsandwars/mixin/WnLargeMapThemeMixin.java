package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.zendenex.nationsandwars.client.theme.WnTheme;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The big map screen has its own {@code getTheme()}, so it is themed separately from
 * {@code ThemeManager.getActiveTheme()}. Return ours.
 */
@Mixin(LargeMapScreen.class)
public class WnLargeMapThemeMixin {
    /**
     * This is unconditional: FTB's own getTheme body never runs for this screen.
     */
    @Inject(method = "getTheme", at = @At("HEAD"), cancellable = true)
    private void nationsandwars$useWnTheme(CallbackInfoReturnable<Theme> cir) {
        cir.setReturnValue(WnTheme.THEME);
    }
}
