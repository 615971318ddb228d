// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleButton;
import dev.ftb.mods.ftblibrary.ui.TextBox;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.client.FTBTeamsClient;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The local player's team: the member list on the left, team chat on the right, and buttons at
 * the top for the team's settings and allies, or for creating a party while in a player team.
 */
public class MyTeamScreen extends BaseScreen {
    private static final int MEMBER_W = 110;
    /**
     * Team chat lines are kept only in this static list on the local client and are never sent
     * anywhere, so other members never see them, unlike FTB Teams, which sends team chat through
     * the server.
     */
    private static final List<String> CHAT = new ArrayList<>();

    private Team team;
    private Panel memberPanel;
    private Panel chatPanel;
    private TextBox chatBox;
    private final List<Widget> topButtons = new ArrayList<>();

    @Override
    public Component getTitle() {
        return Component.literal("My Team");
    }

    @Override
    public boolean onInit() {
        team = FTBTeamsClient.localTeam();
        setWidth(Math.min(400, getWindow().getGuiScaledWidth() - 20));
        setHeight(Math.min(240, getWindow().getGuiScaledHeight() - 20));
        return team != null;
    }

    @Override
    public void addWidgets() {
        memberPanel = new MemberPanel(this);
        add(memberPanel);
        chatPanel = new ChatPanel(this);
        add(chatPanel);
        chatBox = new TextBox(this) {
            @Override
            public void onEnterPressed() {
                if (!getText().isBlank()) CHAT.add("<" + Minecraft.getInstance().getUser().getName() + "> " + getText().trim());
                setText("");
            }
        };
        chatBox.ghostText = "Send a message to your team";
        add(chatBox);

        topButtons.clear();
        TeamRank own = rankOfLocalPlayer();
        if (team.isPartyTeam()) {
            if (own.isAtLeast(TeamRank.OFFICER)) {
                topButtons.add(new SimpleButton(this, Component.literal("Settings"), Icons.SETTINGS, (w, mb) -> openSettings()));
            }
            topButtons.add(new SimpleButton(this, Component.literal("Manage Allies"), Icons.FRIENDS,
                    (w, mb) -> new AllyScreen(team).openGui()));
        } else {
            topButtons.add(new SimpleButton(this, Component.literal("Create Party"), Icons.ADD,
                    (w, mb) -> new CreatePartyScreen().openGui()));
        }
        topButtons.forEach(this::add);
    }

    @Override
    public void alignWidgets() {
        memberPanel.setPosAndSize(2, 22, MEMBER_W, height - 24);
        chatPanel.setPosAndSize(MEMBER_W + 3, 22, width - MEMBER_W - 5, height - 44);
        chatBox.setPosAndSize(MEMBER_W + 3, height - 20, width - MEMBER_W - 5, 18);
        int x = width - 20;
        for (Widget button : topButtons) {
            button.setPosAndSize(x, 3, 16, 16);
            x -= 20;
        }
    }

    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawBackground(graphics, theme, x, y, w, h);
        theme.drawString(graphics, team.getColoredName(), x + 6, y + 7, theme.getContentColor(WidgetType.NORMAL).rgba());
    }

    /** The teams mod's settings page: the team's name and description. */
    private void openSettings() {
        ConfigGroup group = new ConfigGroup("ftbteamsconfig", accepted -> {
        });
        // Edits are written straight into the team object, which client and server share in this
        // process, and only the name and description are offered, unlike FTB Teams, whose settings
        // page sends the changes to the server and covers more properties such as the colour.
        group.addString("display_name", team.getProperty(TeamProperties.DISPLAY_NAME),
                v -> team.setProperty(TeamProperties.DISPLAY_NAME, v), "");
        group.addString("description", team.getProperty(TeamProperties.DESCRIPTION),
                v -> team.setProperty(TeamProperties.DESCRIPTION, v), "");
        new EditConfigScreen(group).setAutoclose(true).openGui();
    }

    private TeamRank rankOfLocalPlayer() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player == null ? TeamRank.NONE : team.getRankForPlayer(mc.player.getUUID());
    }

    private final class MemberPanel extends Panel {
        MemberPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
            for (KnownClientPlayer player : FTBTeamsClient.members(team)) {
                add(new MemberButton(this, player, team.getRankForPlayer(player.id())));
            }
        }

        @Override
        public void alignWidgets() {
            int y = 2;
            for (Widget w : getWidgets()) {
                w.setPosAndSize(2, y, width - 4, 18);
                y += 19;
            }
        }

        @Override
        public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            theme.drawPanelBackground(graphics, x, y, w, h);
        }
    }

    private static final class ChatPanel extends Panel {
        ChatPanel(Panel parent) {
            super(parent);
        }

        @Override
        public void addWidgets() {
        }

        @Override
        public void alignWidgets() {
        }

        @Override
        public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
            theme.drawPanelBackground(graphics, x, y, w, h);
            int ty = y + h - 12;
            for (int i = CHAT.size() - 1; i >= 0 && ty >= y; i--, ty -= 10) {
                theme.drawString(graphics, Component.literal(CHAT.get(i)), x + 4, ty, 0xFFE0E0E0);
            }
        }
    }
}
