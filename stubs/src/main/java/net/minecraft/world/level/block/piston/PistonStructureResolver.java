// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.level.block.piston;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

/** The line of blocks a piston at {@code pistonPos} facing {@code direction} would push (at most 12). */
public class PistonStructureResolver {
    private static final int MAX_PUSH = 12;

    private final Level level;
    private final BlockPos pistonPos;
    private final Direction direction;
    private final List<BlockPos> toPush = new ArrayList<>();
    private final List<BlockPos> toDestroy = new ArrayList<>();

    public PistonStructureResolver(Level level, BlockPos pistonPos, Direction direction, boolean extending) {
        this.level = level;
        this.pistonPos = pistonPos;
        this.direction = extending ? direction : direction.getOpposite();
    }

    public boolean resolve() {
        toPush.clear();
        toDestroy.clear();
        BlockPos p = pistonPos.relative(direction);
        while (!level.getBlockState(p).isAir()) {
            if (toPush.size() == MAX_PUSH) return false;
            toPush.add(p);
            p = p.relative(direction);
        }
        return true;
    }

    public Direction getPushDirection() { return direction; }
    public List<BlockPos> getToPush() { return toPush; }
    public List<BlockPos> getToDestroy() { return toDestroy; }
}
