package dev.zendenex.nationsandwars.client.ui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Base screen that skips the vanilla blurred background. */
public abstract class WnScreenBase extends Screen {
    protected WnScreenBase(Component title) {
        super(title);
    }

    /**
     * Left empty so the vanilla blur pass never runs; subclasses draw their own backdrop.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
        // no blur
    }
}
