// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;


public interface Registry<T> {
    T get(ResourceLocation id);

    ResourceLocation getKey(T value);

    static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        ((MappedRegistry<V>) registry).add(id, value);
        return value;
    }
}
