package dev.zendenex.nationsandwars.mixin.ui;

import com.mojang.blaze3d.platform.Window;

import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Grows the FTB Teams {@link MyTeamScreen} to 9/10 of the scaled window while the player is in a
 * nation, resizing the widget in place through {@link Widget#setWidth}/{@link Widget#setHeight}.
 */
@Mixin(MyTeamScreen.class)
public abstract class WnMyTeamScreenSizeMixin {
    private static final int NUM = 9;
    private static final int DEN = 10;

    /** After {@code onInit}, grow the screen's dimensions when in a nation. */
    @Inject(method = "onInit", at = @At("TAIL"))
    private void wn$growForNation(CallbackInfoReturnable<Boolean> cir) {
        // Outside a nation, the screen keeps the size FTB Teams gave it.
        if (!WnClientState.get().inNation()) return;
        // Widget#getWidth/getHeight/setWidth/setHeight are public; MyTeamScreen is a Widget, so cast.
        Widget self = (Widget) (Object) this;
        Window window = self.getWindow();
        // Integer math multiplies before dividing. For example, 427 * 9 / 10 gives 384.
        self.setWidth(window.getGuiScaledWidth() * NUM / DEN);
        self.setHeight(window.getGuiScaledHeight() * NUM / DEN);
    }
}
