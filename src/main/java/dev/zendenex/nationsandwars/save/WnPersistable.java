package dev.zendenex.nationsandwars.save;

import net.minecraft.nbt.CompoundTag;

/**
 * A store's saved form. Implementations put their keys into the tag they are given and return
 * it; loading is a static {@code load} on each class.
 */
public interface WnPersistable {
    CompoundTag writeNbt(CompoundTag tag);
}
