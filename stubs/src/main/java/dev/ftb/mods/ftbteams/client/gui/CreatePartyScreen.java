// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.WidgetType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Creates a party: a name (its ghost text is the default name) and Create / Cancel. */
public class CreatePartyScreen extends BaseScreen {
    private SettingsPanel settingsPanel;

    @Override
    public Component getTitle() {
        return Component.literal("Create Party");
    }

    @Override
    public boolean onInit() {
        setSize(220, 90);
        return true;
    }

    @Override
    public void addWidgets() {
        settingsPanel = new SettingsPanel(this);
        add(settingsPanel);
        add(SimpleTextButton.create(this, Component.literal("Create"), Icons.ACCEPT, mb -> create()));
        add(SimpleTextButton.cancel(this, mb -> closeGui()));
    }

    @Override
    public void alignWidgets() {
        settingsPanel.setPosAndSize(6, 20, width - 12, 36);
        var create = getWidgets().get(1);
        var cancel = getWidgets().get(2);
        cancel.setPos(width - 6 - cancel.width, height - 26);
        create.setPos(cancel.posX - 4 - create.width, height - 26);
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(graphics, theme, x, y, w, h);
        theme.drawString(graphics, getTitle(), x + 8, y + 6, theme.getContentColor(WidgetType.NORMAL).rgba());
    }

    /** Sends the create command with the typed name, or the ghost text when none was typed. */
    private void create() {
        String name = settingsPanel.nameBox.getText().isBlank() ? settingsPanel.nameBox.ghostText : settingsPanel.nameBox.getText().trim();
        Minecraft mc = Minecraft.getInstance();
        closeGui();
        // Asks only for a name and makes the party through the ftbteams party create command,
        // unlike FTB Teams, whose screen also takes a description, a colour and players to invite,
        // and sends them in a network message.
        if (mc.player != null) mc.player.connection.sendCommand("ftbteams party create " + name);
    }

    /** The party's settings: its name. */
    public static class SettingsPanel extends Panel {
        private TextBox nameBox;

        public SettingsPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
            nameBox = new TextBox(this);
            nameBox.ghostText = Minecraft.getInstance().getUser().getName() + "'s Team";
            add(nameBox);
        }

        @Override
        public void alignWidgets() {
            nameBox.setPosAndSize(0, 14, width, 16);
        }

        @Override
        public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            theme.drawString(graphics, Component.literal("Name"), x, y + 2, 0xFFA0A0A0);
        }
    }
}
