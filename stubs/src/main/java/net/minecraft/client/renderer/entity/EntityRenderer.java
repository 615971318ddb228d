// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Draws an entity in the world; the frame here shows no entities, so nothing calls it yet. */
public class EntityRenderer<T extends Entity> {
    /** Draws the name above the entity (a mixin target: the displayed name is the second argument). */
    protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, int packedLight, float partialTick) {
    }
}
