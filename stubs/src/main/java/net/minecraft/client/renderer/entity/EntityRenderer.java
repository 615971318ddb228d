// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Draws an entity in the world view from above: a dot, with its name tag above it. */
public class EntityRenderer<T extends Entity> {
    private GuiGraphics graphics;
    private int x, y;

    public void render(T entity, GuiGraphics graphics, int x, int y) {
        this.graphics = graphics;
        this.x = x;
        this.y = y;
        graphics.fill(x - 2, y - 2, x + 3, y + 3, 0xFFFFFFFF);
        renderNameTag(entity, entity.getDisplayName(), graphics.pose(), 0xF000F0, 0f);
    }

    /** Draws the name above the entity (a mixin target: the displayed name is the second argument). */
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, int packedLight, float partialTick) {
        graphics.drawCenteredString(Minecraft.getInstance().font, displayName, x, y - 12, 0xFFFFFF);
    }
}
