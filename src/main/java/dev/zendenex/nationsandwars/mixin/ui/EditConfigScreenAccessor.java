package dev.zendenex.nationsandwars.mixin.ui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads the config group a prompt screen edits, for {@link WnSettingsScreenRedirectMixin}.
 */
@Mixin(EditConfigScreen.class)
public interface EditConfigScreenAccessor {
    @Accessor("group")
    ConfigGroup wn$group();
}
