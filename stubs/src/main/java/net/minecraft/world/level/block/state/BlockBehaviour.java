// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public boolean isAir() {
        return properties.air;
    }

    public static class Properties {
        /**
         * This stub keeps a single value, while Minecraft's strength(f) sets both destroy time and
         * explosion resistance from it.
         */
        float strength;
        MapColor mapColor = MapColor.NONE;
        private boolean air;

        public static Properties of() {
            return new Properties();
        }

        public Properties strength(float strength) {
            this.strength = strength;
            return this;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties air() {
            this.air = true;
            return this;
        }
    }
}
