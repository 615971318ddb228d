/*
 * Runs after the region map panel handles a mouse press. For a left click that leaves the large
 * map in grab state 1, it turns the clicked block position into a chunk and asks the shared
 * WnClientState for that chunk's owner and the owner's nation entry. Only when both are found does
 * it reset the grab state through the accessor and open a context menu. The menu shows the
 * nation's tier, level, member count and relation. Any failed check returns early and leaves the
 * stock click handling alone.
 */
package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftbchunks.client.gui.RegionMapPanel;
import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.zendenex.nationsandwars.client.hud.WnHudOverlay;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Left-clicking a nation-claimed chunk in the large map opens a context menu
 * describing the owning nation.
 */
@Mixin(RegionMapPanel.class)
public abstract class WnMapClaimClickMixin {

    @Shadow int blockX;
    @Shadow int blockZ;
    @Shadow LargeMapScreen largeMap;

    @Inject(method = "mousePressed", at = @At("RETURN"))
    private void wn$claimInfoPopup(MouseButton button, CallbackInfoReturnable<Boolean> cir) {
        if (!button.isLeft()) {
            return;
        }
        // The accessor reads and writes the large map's grab field, which the map itself keeps
        // private.
        LargeMapScreenAccessor acc = (LargeMapScreenAccessor) largeMap;
        // Only react when the press left the map in grab state 1.
        if (acc.wn$grabbed() != 1) {
            return;
        }

        // The dimension id string plus chunk coordinates form the key for the claim lookup.
        String dimension = largeMap.currentDimension().location().toString();
        // An arithmetic shift by 4 is floor division by 16, so negative blocks round down: block
        // -1 gives chunk -1, block 17 gives chunk 1.
        int chunkX = blockX >> 4;
        int chunkZ = blockZ >> 4;

        WnClientState state = WnClientState.get();
        Optional<UUID> owner = state.ownerAt(dimension, chunkX, chunkZ);
        if (owner.isEmpty()) {
            return; // unclaimed chunk: the normal selection behavior stands
        }
        // A claim whose owner id has no nation entry in client state is ignored, just like an
        // unclaimed chunk.
        Optional<WnClientState.NationEntry> nationOpt = state.nationById(owner.get());
        if (nationOpt.isEmpty()) {
            return;
        }
        // Clear the grab state so the map does not treat this click as a selection.
        acc.wn$setGrabbed(0);
        wn$openPopup(state, nationOpt.get());
    }

    @Unique
    private void wn$openPopup(WnClientState state, WnClientState.NationEntry nation) {
        // The relation decides both the label and its color, and hides the diplomacy shortcut for
        // the player's own nation.
        WnHudOverlay.Rel rel = WnHudOverlay.relOf(state, nation.nationId());
        String relLabel = switch (rel) {
            case OWN -> "Home";
            case ALLY -> "Allied";
            case ENEMY -> "Enemy";
            case NEUTRAL -> "Neutral";
        };
        int relColor = switch (rel) {
            case OWN -> 0xFF84B1F0;
            case ALLY -> 0xFF8AC77D;
            case ENEMY -> 0xFFEF8A7D;
            case NEUTRAL -> 0xFF94A0B0;
        };
        // Tiers not named here fall back to the same gray used for neutral text.
        int tierColor = switch (nation.tier()) {
            case SUPERPOWER, EMPIRE -> 0xFFBDA3E2;
            case NATION -> 0xFF84B1F0;
            case REGION -> 0xFF8AC77D;
            default -> 0xFF94A0B0;
        };

        List<ContextMenuItem> items = new ArrayList<>();
        // Header: the nation's name with its color as the icon.
        final int swatch = nation.color() & 0xFFFFFF;
        // The header has no callback and does not close the menu, so clicking it does nothing.
        items.add(new ContextMenuItem(wn$colored(nation.displayName(), 0xFFE7EBF1), Color4I.rgb(swatch), null)
                .setCloseMenu(false));
        items.add(ContextMenuItem.separator());
        items.add(ContextMenuItem.title(wn$colored("Tier: " + nation.tier().displayName(), tierColor)));
        items.add(ContextMenuItem.title(wn$colored("Level " + nation.level(), 0xFF94A0B0)));
        items.add(ContextMenuItem.title(wn$colored("Members: " + nation.memberCount(), 0xFF94A0B0)));
        items.add(ContextMenuItem.separator());
        items.add(ContextMenuItem.title(wn$colored("Relation: " + relLabel, relColor)));

        // Other nations get a shortcut to the diplomacy screen.
        if (rel != WnHudOverlay.Rel.OWN) {
            items.add(ContextMenuItem.separator());
            // The current screen, the large map, is passed as the previous screen so the diplomacy
            // screen's Back returns to the map.
            items.add(new ContextMenuItem(Component.literal("Open Diplomacy"), Icons.FRIENDS,
                    b -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen))));
        }
        ((Widget) (Object) this).getGui().openContextMenu(items);
    }

    @Unique
    private static Component wn$colored(String text, int argb) {
        // TextColor.fromRgb wants RGB only, so the alpha of each ARGB constant is masked off:
        // 0xFF94A0B0 becomes 0x94A0B0.
        return Component.literal(text).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(argb & 0xFFFFFF)));
    }
}
