package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbteams.data.FTBTUtils;
import dev.zendenex.nationsandwars.integration.ftb.WnFtbHooks;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets WN decide the {@code ftbteams.party.invite} permission when
 * {@link WnFtbHooks#canInvite} has an answer for the player. Every other permission answers
 * exactly as before.
 */
@Mixin(FTBTUtils.class)
public abstract class WnInvitePermissionMixin {
    @Inject(method = "canPlayerUseCommand", at = @At("HEAD"), cancellable = true)
    private static void nationsandwars$overrideInvitePermission(ServerPlayer player,
                                                                String command,
                                                                CallbackInfoReturnable<Boolean> cir) {
        // Any other permission returns before the hook is asked, leaving FTB's answer untouched.
        if (!"ftbteams.party.invite".equals(command)) {
            return;
        }
        // An empty answer sets nothing, so FTB's usual check decides. A present answer, true or
        // false, replaces it.
        WnFtbHooks.canInvite(player).ifPresent(cir::setReturnValue);
    }
}
