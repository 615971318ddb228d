/*
 * Runs the client side of nations: a key opens the war dashboard, each tick checks whether the
 * player has walked into land of a different owner and says so in the action bar, and every 40th
 * tick it draws particle lines along edges of the player's chunk that border differently owned
 * chunks. A HUD hook draws the overlay. All lookups read the synced WnClientState. The static
 * fields carry the last seen owner and dimension between ticks. onLogout resets them so the next
 * session starts silent. None of this runs until register is called.
 */
package dev.zendenex.nationsandwars.client;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import dev.zendenex.nationsandwars.client.hud.WnHudOverlay;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;

import org.joml.Vector3f;

public final class WnClientEvents {

    // 44 = GLFW comma key
    public static final KeyMapping KEY_WAR_DASHBOARD = new KeyMapping(
            "key.nationsandwars.war_dashboard", 44, "key.categories.nationsandwars");

    /**
     * Only ticks that pass the screen and player guards count, so the border cadence pauses while
     * a screen is open or no world is loaded.
     */
    private static int borderTick = 0;
    /**
     * lastOwner null means the last chunk was unowned, so territoryInit is what tells "not yet
     * sampled" apart from "came from wilderness".
     */
    private static boolean territoryInit = false;
    private static UUID lastOwner = null;
    private static String lastDim = null;

    private WnClientEvents() {}

    public static void register() {
        KeyMappingRegistry.register(KEY_WAR_DASHBOARD);

        ClientTickEvent.CLIENT_POST.register(WnClientEvents::onTick);

        ClientGuiEvent.RENDER_HUD.register((gfx, delta) -> WnHudOverlay.render(gfx));

        ClientPlayerEvent.CLIENT_PLAYER_QUIT.register(player -> onLogout());
    }

    private static void onTick(Minecraft mc) {
        // Returning before consumeClick means the dashboard key is never read while any screen,
        // including the dashboard itself, is open.
        if (mc.screen != null) return;

        if (KEY_WAR_DASHBOARD.consumeClick()) {
            mc.setScreen(new WarDashboardScreen());
        }

        // The key check sits above this guard; territory and particles both need a player position
        // and a level.
        if (mc.player == null || mc.level == null) return;

        checkTerritoryChange(mc);

        // Pre-increment with modulo draws on the 40th, 80th and later qualifying ticks, which is
        // every two seconds at 20 ticks per second.
        if (++borderTick % 40 != 0) return;
        spawnBorderParticles(mc);
    }

    private static void checkTerritoryChange(Minecraft mc) {
        var state = WnClientState.get();
        // Floor then arithmetic shift by 4 is floor division by 16: x = 17.3 gives chunk 1, and x
        // = -0.5 gives floor -1, which is chunk -1.
        int pcx = (int)Math.floor(mc.player.getX()) >> 4;
        int pcz = (int)Math.floor(mc.player.getZ()) >> 4;
        String dim = mc.level.dimension().location().toString();
        // A null owner stands for an unowned chunk throughout this method.
        UUID  owner = state.ownerAt(dim, pcx, pcz).orElse(null);

        // First check or dimension switch: remember the owner without announcing it
        boolean dimChanged = !dim.equals(lastDim);
        if (!territoryInit || dimChanged) {
            territoryInit = true;
            lastOwner = owner;
            lastDim   = dim;
            return;
        }

        // Objects.equals accepts null on either side, so moving between two unowned chunks, or two
        // chunks of one nation, stays silent.
        if (java.util.Objects.equals(owner, lastOwner)) return;

        lastOwner = owner;
        lastDim   = dim;

        net.minecraft.network.chat.Component message;
        if (owner == null) {
            message = net.minecraft.network.chat.Component.literal("Wilderness")
                    .withStyle(s -> s.withColor(0x888888));
        } else {
            var nation = state.nationById(owner);
            String name = nation.map(WnClientState.NationEntry::name).orElse("Unknown");
            // Only the low 24 RGB bits are used; an unknown nation gets gray 0xAAAAAA, and a
            // stored color of pure black is replaced by the same gray.
            int nc = nation.map(WnClientState.NationEntry::color).map(c -> c & 0xFFFFFF).orElse(0xAAAAAA);
            if (nc == 0) nc = 0xAAAAAA;
            int color = nc;

            UUID own = state.ownNationId().orElse(null);
            String relLabel;
            int    relColor;
            // The player's own nation is checked first, so relation data is never consulted for
            // home land.
            if (own != null && own.equals(owner)) {
                relLabel = "Home Territory"; relColor = 0x55FF55;
            } else {
                switch (relationTo(state, owner)) {
                    case ALLY    -> { relLabel = "Allied"; relColor = 0x55FF55; }
                    case ENEMY   -> { relLabel = "Enemy";  relColor = 0xFF5555; }
                    default      -> { relLabel = "Neutral"; relColor = 0xCCCCCC; }
                }
            }
            int rc = relColor;
            message = net.minecraft.network.chat.Component.literal("⚑ " + name)
                    .withStyle(s -> s.withColor(color))
                    .append(net.minecraft.network.chat.Component.literal("  ")
                            .withStyle(s -> s.withColor(0xCCCCCC)))
                    .append(net.minecraft.network.chat.Component.literal("(" + relLabel + ")")
                            .withStyle(s -> s.withColor(rc)));
        }
        // The true flag sends the text to the action bar above the hotbar instead of chat.
        mc.player.displayClientMessage(message, true);
    }

    /**
     * A shared active war, with each nation as attacker or defender, outranks any stored relation;
     * otherwise the first relation entry for that nation wins, and with none the result is
     * NEUTRAL.
     */
    private static RelationState relationTo(WnClientState state, UUID other) {
        if (other == null) return RelationState.NEUTRAL;
        UUID own = state.ownNationId().orElse(null);
        if (own != null) {
            for (var war : state.activeWars()) {
                boolean weIn    = own.equals(war.attacker()) || own.equals(war.defender());
                boolean theyIn  = other.equals(war.attacker()) || other.equals(war.defender());
                if (weIn && theyIn) return RelationState.ENEMY;
            }
        }
        for (var r : state.relations()) if (r.nationId().equals(other)) return r.state();
        return RelationState.NEUTRAL;
    }

    /**
     * Optional.equals treats two empty Optionals as equal, so an edge is drawn only where the
     * owner differs, wilderness included. A neighbour's dust takes its nation color, or dark gray
     * 0x666666 for unowned or unknown land.
     */
    private static void spawnBorderParticles(Minecraft mc) {
        WnClientState state = WnClientState.get();
        double px = mc.player.getX();
        double py = mc.player.getY();
        double pz = mc.player.getZ();
        int pcx = (int)Math.floor(px) >> 4;
        int pcz = (int)Math.floor(pz) >> 4;
        String dim = mc.level.dimension().location().toString();

        Optional<UUID> ownChunk = state.ownerAt(dim, pcx, pcz);

        // Unit steps in chunk x and z: +x is east, -x west, +z south, -z north.
        int[][] dirs = {{1,0},{-1,0},{0,1},{0,-1}};
        for (int[] dir : dirs) {
            int nx = pcx + dir[0], nz = pcz + dir[1];
            Optional<UUID> adj = state.ownerAt(dim, nx, nz);
            if (ownChunk.equals(adj)) continue;

            int color = adj.flatMap(state::nationById)
                    .map(e -> e.color() | 0xFF000000)
                    .orElse(0xFF666666);
            float r = ((color >> 16) & 0xFF) / 255f;
            float g = ((color >>  8) & 0xFF) / 255f;
            float b = (color         & 0xFF) / 255f;
            DustParticleOptions dust = new DustParticleOptions(new Vector3f(r, g, b), 1.2f);

            // Only draw the border on the half of the chunk the player is standing in
            double localX = px - pcx * 16;
            double localZ = pz - pcz * 16;
            // localX runs from 0 up to 16 within the chunk: at x = 37.5 in chunk 2, localX is 5.5,
            // so only the west edge qualifies on that axis.
            boolean nearEast  = dir[0] == 1  && localX > 8;
            boolean nearWest  = dir[0] == -1 && localX < 8;
            boolean nearSouth = dir[1] == 1  && localZ > 8;
            boolean nearNorth = dir[1] == -1 && localZ < 8;

            // Standing exactly on the midline, at 8.0, draws neither edge on that axis.
            if (!nearEast && !nearWest && !nearSouth && !nearNorth) continue;

            boolean ew = dir[0] != 0;
            if (ew) {
                // The east or south edge lies at the next chunk's origin, (pcx + 1) * 16; the west
                // or north edge lies at this chunk's own origin.
                double bx = (pcx + (dir[0] > 0 ? 1 : 0)) * 16.0;
                // Positions 0, 2, up to 16 give 9 points along the edge, each with 5 particles
                // from one block below the feet to three above, so 45 particles per edge.
                for (double a = pcz * 16.0; a <= pcz * 16.0 + 16; a += 2.0) {
                    for (int h = 0; h < 5; h++)
                        mc.level.addParticle(dust, bx, py + h - 1.0, a, 0, 0, 0);
                }
            } else {
                double bz = (pcz + (dir[1] > 0 ? 1 : 0)) * 16.0;
                for (double a = pcx * 16.0; a <= pcx * 16.0 + 16; a += 2.0) {
                    for (int h = 0; h < 5; h++)
                        mc.level.addParticle(dust, a, py + h - 1.0, bz, 0, 0, 0);
                }
            }
        }
    }

    /**
     * After this, the first tick of the next session records the owner without announcing it;
     * borderTick is left counting.
     */
    public static void onLogout() {
        WnClientState.clear();
        territoryInit = false;
        lastOwner = null;
        lastDim   = null;
    }
}
