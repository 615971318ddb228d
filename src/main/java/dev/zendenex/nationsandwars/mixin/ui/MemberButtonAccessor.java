package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the player a member tile stands for, for {@link WnMemberRosterMixin}.
 */
@Mixin(MemberButton.class)
public interface MemberButtonAccessor {
    @Accessor("player")
    KnownClientPlayer wn$player();
}
