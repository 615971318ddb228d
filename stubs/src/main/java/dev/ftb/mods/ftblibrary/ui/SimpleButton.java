// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;

import net.minecraft.network.chat.Component;

/** A 16x16 icon button drawn on the theme's button; its title is its tooltip. */
public class SimpleButton extends Button {
    private final Callback callback;

    public SimpleButton(Panel panel, Component title, Icon icon, Callback callback) {
        super(panel, title, icon);
        this.callback = callback;
    }

    @Override
    public void onClicked(MouseButton button) {
        callback.onClicked(this, button);
    }

    @FunctionalInterface
    public interface Callback {
        void onClicked(SimpleButton widget, MouseButton button);
    }
}
