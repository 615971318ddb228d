// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.item;

public class Item {
    public Item(Properties properties) {
    }

    public static class Properties {
        public Properties() {
        }
    }
}
