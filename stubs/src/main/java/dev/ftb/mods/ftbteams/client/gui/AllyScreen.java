// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The team's allies page. */
public class AllyScreen extends BaseScreen {
    private final Team team;

    public AllyScreen(Team team) {
        this.team = team;
    }

    @Override
    public Component getTitle() {
        return Component.literal("Manage Allies");
    }

    @Override
    public boolean onInit() {
        setSize(220, 80);
        return true;
    }

    @Override
    public void addWidgets() {
    }

    @Override
    public void alignWidgets() {
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(graphics, theme, x, y, w, h);
        int color = theme.getContentColor(WidgetType.NORMAL).rgba();
        theme.drawString(graphics, getTitle(), x + 8, y + 8, color);
        // Always says the team has no allies and offers no controls, unlike FTB Teams, whose
        // allies screen lists the team's allies so they can be changed.
        theme.drawString(graphics, Component.literal(team.getName().getString() + " has no allies."), x + 8, y + 30, color);
    }
}
