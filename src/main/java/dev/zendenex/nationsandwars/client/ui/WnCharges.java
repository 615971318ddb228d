/*
 * Maps short charge names to texture locations in the mod's namespace. forName picks one of the
 * listed charges by hashing a nation name.
 */
package dev.zendenex.nationsandwars.client.ui;

import net.minecraft.resources.ResourceLocation;

/** Charge sprite paths under `textures/gui/charge/`. */
public final class WnCharges {
    private WnCharges() {}

    public static final String[] NAMES = {
            "anchor", "axe", "bird", "castle", "compass", "cross", "crown", "eye",
            "feather", "flame", "gem", "hammer", "heart", "key", "lock", "moon",
            "mountain", "shield", "skull", "star", "sun", "swords", "trees", "wheat"
    };

    public static ResourceLocation of(String name) {
        return ResourceLocation.fromNamespaceAndPath("nationsandwars", "textures/gui/charge/" + name + ".png");
    }

    /** Stable, decorative mapping from a nation name to a charge. */
    public static ResourceLocation forName(String nationName) {
        // floorMod keeps the index in range even when the hash code is negative. A null name maps
        // to index 0, the first entry. A given name always gets the same charge, because
        // String.hashCode depends only on the characters.
        int i = Math.floorMod(nationName == null ? 0 : nationName.hashCode(), NAMES.length);
        return of(NAMES[i]);
    }
}
