package dev.zendenex.nationsandwars.mixin.ui;

import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Recolors the nametags of players in the viewer's own nation to the nation's color.
 *
 * <p>Only {@link AbstractClientPlayer}s are touched. Our own nation and the nation of the other
 * player are read from {@link WnClientState}'s cache; if we are not in a nation, or the other player
 * is not in ours, the name is left unchanged.
 */
@Mixin(EntityRenderer.class)
public abstract class WnNametagColorMixin {

    /**
     * argsOnly with HEAD swaps the displayName argument before the renderer uses it.
     */
    @ModifyVariable(method = "renderNameTag", at = @At("HEAD"), argsOnly = true)
    private Component wn$colorTeammateNametag(Component displayName, Entity entity) {
        if (!(entity instanceof AbstractClientPlayer player)) {
            return displayName;
        }
        WnClientState state = WnClientState.get();
        UUID ownNationId = state.ownNationId().orElse(null);
        if (ownNationId == null) {
            return displayName;
        }
        Optional<WnClientState.NationEntry> theirNation = state.nationOfPlayer(player.getUUID());
        // Players with no cached nation, or in another nation, keep their name as it was.
        if (theirNation.isEmpty() || !theirNation.get().nationId().equals(ownNationId)) {
            return displayName;
        }

        // The name is copied so the caller's component is left unchanged. setStyle then replaces
        // its whole style, not just the color.
        MutableComponent recolored = displayName.copy();
        // The mask keeps only the 24 RGB bits. For example, 0xFF3366CC becomes 0x3366CC.
        recolored.setStyle(Style.EMPTY.withColor(TextColor.fromRgb(theirNation.get().color() & 0xFFFFFF)));
        return recolored;
    }

}
