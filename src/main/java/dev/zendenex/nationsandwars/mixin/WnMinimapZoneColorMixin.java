package dev.zendenex.nationsandwars.mixin;

import dev.ftb.mods.ftbchunks.client.minimap.components.ZoneInfoComponent;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.nationsandwars.client.hud.WnHudOverlay;
import dev.zendenex.nationsandwars.network.WnClientState;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Recolors team names in the minimap zone info by WN relation: known nations are colored
 * through {@link WnHudOverlay#relOf} (own, ally, enemy, neutral), so HUD and minimap agree;
 * unknown teams keep their own colored name.
 */
@Mixin(ZoneInfoComponent.class)
public class WnMinimapZoneColorMixin {
    /**
     * Only the getColoredName call inside render is replaced; other callers still get the team's
     * own colored name.
     */
    @Redirect(method = "render", at = @At(value = "INVOKE",
            target = "Ldev/ftb/mods/ftbteams/api/Team;getColoredName()Lnet/minecraft/network/chat/Component;"))
    private Component nationsandwars$relationColoredName(Team team) {
        WnClientState state = WnClientState.get();
        // Teams the client has no nation record for keep their normal colored name.
        if (state.nationById(team.getId()).isEmpty()) {
            return team.getColoredName();
        }
        // The colors are ARGB. The switch has no default, so every relation must be listed here.
        int color = switch (WnHudOverlay.relOf(state, team.getId())) {
            case OWN -> 0xFF84B1F0;
            case ALLY -> 0xFF8AC77D;
            case ENEMY -> 0xFFEF8A7D;
            case NEUTRAL -> 0xFF94A0B0;
        };
        MutableComponent name = team.getName().copy();
        // The mask drops the alpha byte, for example 0xFF84B1F0 becomes 0x84B1F0. Styling a copy
        // leaves the team's own name component untouched.
        name.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(color & 0xFFFFFF)));
        return name;
    }
}
