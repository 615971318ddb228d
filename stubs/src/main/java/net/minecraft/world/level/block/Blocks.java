// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * Only these four blocks exist in this stub, while Minecraft registers hundreds.
 */
public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5f).mapColor(MapColor.STONE));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5f).mapColor(MapColor.DIRT));
    public static final Block FARMLAND = register("farmland", BlockBehaviour.Properties.of().strength(0.6f).mapColor(MapColor.DIRT));

    private Blocks() {
    }

    private static Block register(String name, BlockBehaviour.Properties props) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), new Block(props));
    }

    public static void bootstrap() {
    }
}
