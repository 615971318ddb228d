package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbchunks.client.map.RenderMapImageTask;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.zendenex.nationsandwars.client.hud.WnHudOverlay;
import dev.zendenex.nationsandwars.network.WnClientState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Tints claims on FTBChunks's map by relation: allied teams' claims are drawn
 * blue and enemy teams' claims red, by redirecting the team color lookup inside
 * {@code RenderMapImageTask}. Own and neutral teams keep their own color.
 */
@Mixin(RenderMapImageTask.class)
public class WnClaimTintMixin {

    /**
     * Every Team.getProperty call inside runMapTask passes through here, not only the color
     * lookup. Anything that isn't the color must come back unchanged.
     */
    @Redirect(method = "runMapTask",
            at = @At(value = "INVOKE",
                    target = "Ldev/ftb/mods/ftbteams/api/Team;getProperty(Ldev/ftb/mods/ftbteams/api/property/TeamProperty;)Ljava/lang/Object;"))
    private Object wn$relationTint(Team team, TeamProperty<?> property) {
        Object original = team.getProperty(property);
        // Colors that aren't a Color4I also pass through untouched.
        if (property != TeamProperties.COLOR || !(original instanceof Color4I)) {
            return original;
        }
        return switch (WnHudOverlay.relOf(WnClientState.get(), team.getId())) {
            case OWN -> original; // own claims keep the team color
            // Color4I.rgb takes plain 24-bit RGB. These match the ally and enemy colors in the map
            // popup.
            case ALLY -> Color4I.rgb(0x8AC77D);
            case ENEMY -> Color4I.rgb(0xEF8A7D);
            case NEUTRAL -> original;
        };
    }
}
