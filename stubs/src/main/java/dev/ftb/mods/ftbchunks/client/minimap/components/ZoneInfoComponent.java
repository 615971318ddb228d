// Stand-in for FTB Chunks (not served here), written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.minimap.components;

import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** The minimap's line naming the team that claims the player's chunk, or "Wilderness". */
public class ZoneInfoComponent {
    public void render(GuiGraphics graphics, Font font, int x, int y, int width) {
        Minecraft mc = Minecraft.getInstance();
        ClaimedChunkManagerImpl manager = ClaimedChunkManagerImpl.getInstance();
        if (mc.player == null || mc.level == null || manager == null) return;
        ChunkDimPos pos = new ChunkDimPos(mc.level.dimension(),
                (int) Math.floor(mc.player.getX()) >> 4, (int) Math.floor(mc.player.getZ()) >> 4);
        ClaimedChunk chunk = manager.getChunk(pos);
        Component text;
        if (chunk == null) {
            text = Component.literal("Wilderness");
        } else {
            Team team = chunk.getTeamData().getTeam();
            text = team.getColoredName();
        }
        graphics.drawCenteredString(font, text, x + width / 2, y, 0xFF55FF55);
    }
}
