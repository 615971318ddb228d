// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() { return block; }

    public boolean isAir() { return block.isAir(); }

    public boolean is(Block b) { return block == b; }

    @Override
    public String toString() {
        return block.toString();
    }
}
