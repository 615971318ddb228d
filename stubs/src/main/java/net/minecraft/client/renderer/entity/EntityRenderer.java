// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Draws an entity; here only its name tag, which it remembers as the text last shown above it. */
public class EntityRenderer<T extends Entity> {
    private Component lastNameTag;

    public Component lastNameTag() {
        return lastNameTag;
    }

    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, int packedLight, float partialTick) {
        lastNameTag = displayName;
    }

    /** Renders the entity's name tag. */
    public void render(T entity, PoseStack poseStack, int packedLight, float partialTick) {
        renderNameTag(entity, entity.getDisplayName(), poseStack, packedLight, partialTick);
    }
}
