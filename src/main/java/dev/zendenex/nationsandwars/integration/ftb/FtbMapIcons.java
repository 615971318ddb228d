/*
 * Adds nation home markers and active capture markers to FTB Chunks' large map and minimap,
 * reading only the client's WnClientState. register hooks the same addIcons callback into both map
 * events. addIcons keeps only entries in the event's dimension, turns chunk coordinates into block
 * positions at the chunk centre, and adds a HomeIcon or a CaptureIcon for each. Each icon decides
 * per map type whether it is visible and draws itself one way on the minimap and another way on
 * the large map.
 */
package dev.zendenex.nationsandwars.integration.ftb;

import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

/**
 * Icon injection into FTB Chunks' large map and minimap.
 *
 * <h2>Scope</h2>
 * <ul>
 *   <li>Nation homes in the current dimension.</li>
 *   <li>Active captures — icon shows capturer and progress fraction.</li>
 * </ul>
 *
 * <h2>Lifecycle</h2>
 * <p>The handler fires from the client {@link MapIconEvent} bus for both the
 * minimap and the large map. It only reads from {@link WnClientState}.
 */
public final class FtbMapIcons {

    /**
     * Stored as ARGB, but draw masks off its alpha byte and uses the icon's own alpha instead.
     */
    private static final int GOLD = 0xFFFFD700;

    private FtbMapIcons() {}

    /**
     * Subscribes the icon-injection callbacks for the large map and minimap.
     */
    public static void register() {
        MapIconEvent.LARGE_MAP.register(FtbMapIcons::addIcons);
        MapIconEvent.MINIMAP.register(FtbMapIcons::addIcons);
    }

    private static void addIcons(MapIconEvent event) {
        String dim = event.getDimension().location().toString();
        WnClientState state = WnClientState.get();
        // Null when the player has no nation, so the equals check below is false for every home.
        UUID ownNationId = state.ownNationId().orElse(null);

        // Home markers for known nations whose home is in this dimension.
        for (WnClientState.NationEntry n : state.knownNations()) {
            if (!n.hasHome()) continue;
            if (!n.homeDimension().equals(dim)) continue;
            // Converts a chunk coordinate to the block at its centre, for example chunk 3 gives
            // 3*16+8 = 56 and chunk -1 gives -8. The height is fixed at 64.
            double x = n.homeChunkX() * 16 + 8;
            double z = n.homeChunkZ() * 16 + 8;
            boolean own = n.nationId().equals(ownNationId);
            // Forcing the alpha byte to opaque has no visible effect, because draw strips it
            // again.
            event.add(new HomeIcon(new Vec3(x, 64, z), n.name(), n.color() | 0xFF000000, own));
        }

        // Active captures: icon at chunk center, with the capture fraction
        // drawn as a progress bar.
        for (WnClientState.CaptureEntry cap : state.activeCaptures()) {
            if (!cap.dimension().equals(dim)) continue;
            double x = cap.chunkX() * 16 + 8;
            double z = cap.chunkZ() * 16 + 8;
            // A capturer missing from the client's nation list is shown by name as "?".
            String capturerName = state.nationById(cap.capturerNationId())
                    .map(WnClientState.NationEntry::name)
                    .orElse("?");
            event.add(new CaptureIcon(new Vec3(x, 64, z), capturerName, cap.fraction()));
        }
    }

    private static final class HomeIcon implements MapIcon {
        private final Vec3 pos;
        private final String nationName;
        private final int nationColor;
        private final boolean ownNation;

        HomeIcon(Vec3 pos, String nationName, int nationColor, boolean ownNation) {
            this.pos = pos;
            this.nationName = nationName;
            this.nationColor = nationColor;
            this.ownNation = ownNation;
        }

        @Override
        public Vec3 getPos(float partialTick) {
            return pos;
        }

        @Override
        public boolean isVisible(MapType mapType, double distanceToPlayer, boolean outsideVisibleArea) {
            // As a world icon, only the player's own nation home is shown.
            if (mapType.isWorldIcon()) return ownNation;
            return true;
        }

        @Override
        public void draw(MapType mapType, GuiGraphics graphics, int x, int y, int w, int h,
                         boolean outsideVisibleArea, int iconAlpha) {
            // Moves the low byte of iconAlpha into the ARGB alpha slot, for example 128 becomes
            // 0x80000000.
            int alpha = (iconAlpha & 0xFF) << 24;
            // Minimap: plain nation-colored square. Otherwise: gold cross with
            // a nation-colored center.
            if (mapType.isMinimap()) {
                graphics.fill(x, y, x + w, y + h, alpha | (nationColor & 0xFFFFFF));
                return;
            }
            // The arm length is at least 2 pixels, for example a 10x10 icon gives arms of 5. Both
            // bars are 2 pixels thick and centred on (cx, cy).
            int arm = Math.max(2, Math.min(w, h) / 2);
            int cx = x + (w / 2);
            int cy = y + (h / 2);
            // & binds tighter than |, so this is alpha | (GOLD & 0xFFFFFF), which gives gold at
            // the icon's alpha.
            graphics.fill(cx - 1, cy - arm, cx + 1, cy + arm, alpha | GOLD & 0xFFFFFF);
            graphics.fill(cx - arm, cy - 1, cx + arm, cy + 1, alpha | GOLD & 0xFFFFFF);
            // Overdraws a 2x2 centre, where the two bars cross, in the nation colour.
            graphics.fill(cx - 1, cy - 1, cx + 1, cy + 1, alpha | nationColor & 0xFFFFFF);
        }

        @Override
        public void addTooltip(TooltipList list) {
            list.string(nationName + " (Home)");
        }

        /**
         * Reports the press as not handled.
         */
        @Override public boolean onMousePressed(BaseScreen screen, MouseButton button) {
            return false;
        }

        @Override public boolean onKeyPressed(BaseScreen screen, Key key) {
            return false;
        }
    }

    private static final class CaptureIcon implements MapIcon {
        private final Vec3 pos;
        private final String capturerName;
        private final float fraction;

        CaptureIcon(Vec3 pos, String capturerName, float fraction) {
            this.pos = pos;
            this.capturerName = capturerName;
            this.fraction = fraction;
        }

        @Override
        public Vec3 getPos(float partialTick) {
            return pos;
        }

        @Override
        public boolean isVisible(MapType mapType, double distanceToPlayer, boolean outsideVisibleArea) {
            // Captures are never drawn as world icons, only on the map views.
            return !mapType.isWorldIcon();
        }

        @Override
        public void draw(MapType mapType, GuiGraphics graphics, int x, int y, int w, int h,
                         boolean outsideVisibleArea, int iconAlpha) {
            // Switches between bright and dark amber every 350 ms, a 700 ms blink cycle.
            boolean pulse = ((System.currentTimeMillis() / 350) % 2) == 0;
            int alpha = (iconAlpha & 0xFF) << 24;
            int rgb = pulse ? 0xFFCC00 : 0x886600;
            if (mapType.isMinimap()) {
                graphics.fill(x, y, x + w, y + h, alpha | rgb);
                return;
            }
            // Full map: filled square + white progress bar rising from the bottom.
            graphics.fill(x, y, x + w, y + h, alpha | rgb);
            // Bar height in pixels, for example h=16 and fraction 0.4 gives round(6.4) = 6 rows
            // filled from the bottom edge.
            int filled = Math.round(h * fraction);
            graphics.fill(x, y + h - filled, x + w, y + h, alpha | 0xFFFFFF);
        }

        @Override
        public void addTooltip(TooltipList list) {
            // Shows the fraction as a rounded percent, for example 0.456 shows as 46%.
            list.string("Capturing: " + capturerName + " (" + Math.round(fraction * 100) + "%)");
        }

        @Override public boolean onMousePressed(BaseScreen screen, MouseButton button) {
            return false;
        }

        @Override public boolean onKeyPressed(BaseScreen screen, Key key) {
            return false;
        }
    }
}
