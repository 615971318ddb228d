/*
 * Creates block and item registers under the "nationsandwars" namespace and declares one block, a
 * red-mapped block with strength 2.0, together with its block item. register attaches both
 * registers to the mod event bus so that the deferred entries are created when the registries are
 * built.
 */
package dev.zendenex.nationsandwars.registry;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All Nations &amp; Wars block and item registrations: the War Objective
 * block and its item.
 */
public final class WnBlocks {

    /**
     * The class only holds static registrations, so it is never instantiated.
     */
    private WnBlocks() {}

    private static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("nationsandwars");
    private static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("nationsandwars");

    /**
     * registerSimpleBlock builds a plain Block from these properties. strength(2.0F) sets both the
     * break time and the explosion resistance to 2.0.
     */
    public static final DeferredBlock<Block> WAR_OBJECTIVE = BLOCKS.registerSimpleBlock(
            "war_objective",
            BlockBehaviour.Properties.of()
                    .strength(2.0F)
                    .mapColor(MapColor.COLOR_RED));

    /**
     * The item is built from the block's deferred holder, so it takes the block's registry name.
     */
    public static final DeferredItem<BlockItem> WAR_OBJECTIVE_ITEM =
            ITEMS.registerSimpleBlockItem(WAR_OBJECTIVE, new Item.Properties());

    /** Attaches both registers to the mod event bus. */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
        // Without this call the block would exist with no item form to hold or place.
        ITEMS.register(modBus);
    }
}
