// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.List;

/** A blast: {@link #explode()} picks the non-air blocks in the radius, {@link #finalizeExplosion()} removes those left. */
public class Explosion {
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.center = new Vec3(x, y, z);
        this.radius = radius;
    }

    public Vec3 center() { return center; }
    public Level level() { return level; }

    public LivingEntity getIndirectSourceEntity() {
        return source instanceof LivingEntity l ? l : null;
    }

    public List<BlockPos> getToBlow() { return toBlow; }

    /**
     * This stub picks every non-air block whose center is within the radius, while Minecraft casts
     * rays that weaken through block blast resistance and also hurts and pushes entities.
     */
    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.containing(center);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos p = c.offset(dx, dy, dz);
                    if (p.getCenter().distanceTo(center) <= radius && !level.getBlockState(p).isAir()) toBlow.add(p);
                }
    }

    public void finalizeExplosion() {
        for (BlockPos p : toBlow) level.setBlock(p, Blocks.AIR.defaultBlockState(), 3);
    }
}
