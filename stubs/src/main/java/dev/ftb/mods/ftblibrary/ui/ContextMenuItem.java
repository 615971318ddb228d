// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

import dev.ftb.mods.ftblibrary.icon.Icon;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/** One row of a context menu: an action, a plain title, or a separator line. */
public class ContextMenuItem {
    public static final ContextMenuItem SEPARATOR = new ContextMenuItem(Component.empty(), null, null);

    private final Component title;
    private final Icon icon;
    private final Consumer<Button> callback;
    private boolean closeMenu = true;
    private boolean titleOnly;
    private Component yesNoText;

    public ContextMenuItem(Component title, Icon icon, Consumer<Button> callback) {
        this.title = title;
        this.icon = icon;
        this.callback = callback;
    }

    public static ContextMenuItem separator() {
        return SEPARATOR;
    }

    public static ContextMenuItem title(Component title) {
        ContextMenuItem item = new ContextMenuItem(title, null, null);
        item.titleOnly = true;
        item.closeMenu = false;
        return item;
    }

    public ContextMenuItem setCloseMenu(boolean close) {
        closeMenu = close;
        return this;
    }

    /** Asks this question with Yes and No before the action runs. */
    public ContextMenuItem setYesNoText(Component text) {
        yesNoText = text;
        return this;
    }

    public Component getTitle() {
        return title;
    }

    public Icon getIcon() {
        return icon;
    }

    public boolean isSeparator() {
        return this == SEPARATOR;
    }

    public boolean isTitle() {
        return titleOnly;
    }

    /** Runs the row's action from its button in the menu shown on the given screen. */
    public void onClicked(BaseScreen gui, Button button) {
        if (titleOnly) return;
        if (yesNoText != null) {
            gui.openYesNo(yesNoText, () -> {
                if (callback != null) callback.accept(button);
            });
            return;
        }
        if (closeMenu) gui.closeContextMenu();
        if (callback != null) callback.accept(button);
    }
}
