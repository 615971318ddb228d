/*
 * Hooks the end of the party settings panel's addWidgets, so the scan below sees the widgets that
 * method just built. It rewrites the placeholder of each matching text box in place.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Widget;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewords the name field's ghost text on the party creation screen from
 * FTB Teams' {@code "<Player>'s Team"} to {@code "<Player>'s Nation"}.
 */
@Mixin(targets = "dev.ftb.mods.ftbteams.client.gui.CreatePartyScreen$SettingsPanel")
public abstract class WnCreatePartyGhostTextMixin {

    @Inject(method = "addWidgets", at = @At("TAIL"))
    private void wn$rewordNameGhostText(CallbackInfo ci) {
        Panel self = (Panel) (Object) this;
        for (Widget w : self.getWidgets()) {
            // Boxes with no ghost text are skipped. Once rewritten, text ends in "'s Nation" and
            // no longer matches, so repeated runs change nothing.
            if (w instanceof TextBox box
                    && box.ghostText != null
                    && box.ghostText.endsWith("'s Team")) {
                // The prefix comes from the local user's name, not from the old ghost text.
                box.ghostText = Minecraft.getInstance().getUser().getName() + "'s Nation";
            }
        }
    }
}
