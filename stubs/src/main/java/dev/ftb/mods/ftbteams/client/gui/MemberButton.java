// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.client.gui;

import dev.ftb.mods.ftblibrary.icon.FaceIcon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.ContextMenuItem;
import dev.ftb.mods.ftblibrary.ui.NordButton;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A tile in the member list: the player's face, name and rank; a click opens the member menu. */
public class MemberButton extends NordButton {
    private final KnownClientPlayer player;
    private final TeamRank rank;

    public MemberButton(Panel panel, KnownClientPlayer player, TeamRank rank) {
        super(panel, Component.literal(player.name()), FaceIcon.getFace(player.profile()));
        this.player = player;
        this.rank = rank;
    }

    @Override
    public void draw(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.draw(graphics, theme, x, y, w, h);
        if (rank != TeamRank.MEMBER) {
            String tag = rank.name().charAt(0) + rank.name().substring(1).toLowerCase();
            int tw = theme.getFont().width(tag);
            graphics.drawString(theme.getFont(), tag, x + w - tw - 3, y + (h - 8) / 2, 0xFFB0B0B0, false);
        }
    }

    /** The face, dimmed while the player is offline. */
    @Override
    public void drawIcon(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        super.drawIcon(graphics, theme, x, y, w, h);
        if (!player.online()) graphics.fill(x, y, x + w, y + h, 0x88000000);
    }

    /** The stock member menu: who it is, and leaving the party for oneself. */
    @Override
    public void onClicked(MouseButton button) {
        List<ContextMenuItem> items = new ArrayList<>();
        items.add(new ContextMenuItem(Component.literal(player.name()), FaceIcon.getFace(player.profile()), null)
                .setCloseMenu(false));
        items.add(ContextMenuItem.title(Component.literal("Rank: " + rank.name().toLowerCase())));
        Minecraft mc = Minecraft.getInstance();
        // Leaving is the only action here, and it appears only on the local player's own tile when
        // they are not the owner, unlike FTB Teams, whose member menu also lets higher ranks kick,
        // promote, demote or hand over ownership.
        if (mc.player != null && player.id().equals(mc.player.getUUID()) && rank != TeamRank.OWNER) {
            items.add(ContextMenuItem.SEPARATOR);
            items.add(new ContextMenuItem(Component.literal("Leave Party"), Icons.CANCEL,
                    b -> mc.player.connection.sendCommand("ftbteams party leave"))
                    .setYesNoText(Component.literal("Leave this party?")));
        }
        getGui().openContextMenu(items);
    }
}
