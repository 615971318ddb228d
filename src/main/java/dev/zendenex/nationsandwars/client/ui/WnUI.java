package dev.zendenex.nationsandwars.client.ui;

import dev.zendenex.nationsandwars.nation.NationTier;


import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Shared drawing primitives, colour palette and style mappings for the client UI.
 *
 * <p>Screens draw panels, buttons, badges and crests through the helpers here so that the
 * styling stays in one place.
 */
public final class WnUI {
    private WnUI() {}

    // ---- colour utilities --------------------------------------------------
    /** Blends the RGB channels of {@code a} toward {@code b} by {@code t}; keeps the alpha of {@code a}. */
    public static int mix(int a, int b, float t) {
        // Alpha is read with an unsigned shift and masked, so an opaque colour gives 255 here and
        // not a negative value. Only the RGB channels of b are read.
        int aa = (a >>> 24) & 0xFF, ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        // Callers here pass t between 0 and 1, so each channel stays within 0..255. For example,
        // 0x3B (59) mixed 0.82 toward 0x14 (20) gives 59 - 31.98, which rounds to 27.
        int r = Math.round(ar + (br - ar) * t);
        int g = Math.round(ag + (bg - ag) * t);
        int bl = Math.round(ab + (bb - ab) * t);
        // Shifting an alpha of 255 back to the top byte makes the int negative. That is still the
        // expected ARGB value.
        return (aa << 24) | (r << 16) | (g << 8) | bl;
    }
    /** Lighten toward white (hover). */
    public static int brighten(int argb, float amount) { return mix(argb, 0xFFFFFFFF, amount); }
    /** Darken toward black (pressed). */
    public static int darken(int argb, float amount) { return mix(argb, 0xFF000000, amount); }

    public static boolean hovered(double mx, double my, int x, int y, int w, int h) {
        // The right and bottom edges are excluded. This matches fill, where x + w and y + h are
        // exclusive.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // =========================================================================
    // 1. Primitives — rectangles built on fill.
    // =========================================================================
    public static void fill(GuiGraphics gfx, int x, int y, int w, int h, int argb) {
        // Converts a width and height into the exclusive corner pair that GuiGraphics.fill takes.
        gfx.fill(x, y, x + w, y + h, argb);
    }
    /** 1px border along the inside edge of the rectangle. */
    public static void stroke(GuiGraphics gfx, int x, int y, int w, int h, int argb) {
        gfx.fill(x, y, x + w, y + 1, argb);
        gfx.fill(x, y + h - 1, x + w, y + h, argb);
        gfx.fill(x, y, x + 1, y + h, argb);
        gfx.fill(x + w - 1, y, x + w, y + h, argb);
    }
    /** Bevel that makes a surface read RAISED: light top line, dark bottom line. */
    public static void bevelRaised(GuiGraphics gfx, int x, int y, int w, int h, int base) {
        fill(gfx, x, y, w, h, base);
        gfx.fill(x, y, x + w, y + 1, 0x1AFFFFFF);                       // top hi
        gfx.fill(x, y + h - 1, x + w, y + h, 0x73000000);               // bottom cast
    }
    /** Inset bevel that makes a surface read SUNKEN (pressed buttons, sunken panels). */
    public static void bevelInset(GuiGraphics gfx, int x, int y, int w, int h, int base) {
        fill(gfx, x, y, w, h, base);
        gfx.fill(x, y, x + w, y + 1, 0x8C000000);                       // top cast
        // The left shade is base darkened by a quarter and stays opaque. Only the top line is
        // translucent.
        gfx.fill(x, y, x + 1, y + h, mix(base, 0xFF000000, 0.25f));      // left cast
    }
    /** Paint the four 1px corners with the colour behind the surface so it reads slightly rounded. */
    public static void roundCorners(GuiGraphics gfx, int x, int y, int w, int h, int behind) {
        // This must run after the stroke or bevel so it overwrites their corner pixels.
        gfx.fill(x, y, x + 1, y + 1, behind);
        gfx.fill(x + w - 1, y, x + w, y + 1, behind);
        gfx.fill(x, y + h - 1, x + 1, y + h, behind);
        gfx.fill(x + w - 1, y + h - 1, x + w, y + h, behind);
    }

    // =========================================================================
    // 2. Panel — dark surface with a top highlight and a 1px stroke.
    // =========================================================================
    public static void panel(GuiGraphics gfx, int x, int y, int w, int h) {
        fill(gfx, x, y, w, h, 0xFF14181F);
        gfx.fill(x, y, x + w, y + 1, 0x1AFFFFFF);                        // inset top hi
        stroke(gfx, x, y, w, h, 0xFF2E3744);                             // stroke
    }
    /** Sunken panel: inset bevel on a darker surface plus the panel stroke. */
    public static void panelSunken(GuiGraphics gfx, int x, int y, int w, int h) {
        bevelInset(gfx, x, y, w, h, 0xFF0F1318);
        stroke(gfx, x, y, w, h, 0xFF2E3744);
    }
    /** Header strip with an upper-cased title and a bottom divider; returns content top (y + hh). */
    public static int panelHeader(GuiGraphics gfx, Font font, int x, int y, int w, String title) {
        final int hh = 24;
        gfx.fill(x, y + hh - 1, x + w, y + hh, 0xFF2E3744);             // bottom stroke
        // The title is centred in the 24px strip. With a 9px line height it sits 7px below y.
        label(gfx, font, title.toUpperCase(), x + 16, y + (hh - font.lineHeight) / 2, 0xFF94A0B0);
        return y + hh;
    }

    // =========================================================================
    // 3. Button — variants × states.
    // =========================================================================
    public enum Variant { NEUTRAL, PRIMARY, SUCCESS, DANGER, WARNING, SPECIAL, GHOST }
    public enum State { NORMAL, HOVER, PRESSED, DISABLED }

    /** [bg, stroke, labelColor] per variant. */
    private static int[] variantColors(Variant v) {
        return switch (v) {
            case NEUTRAL -> new int[]{0xFF1F2530, 0xFF3A4453, 0xFFE7EBF1};
            case PRIMARY -> new int[]{0xFF3B72C9, 0xFF84B1F0, 0xFFF3F7FF};
            case SUCCESS -> new int[]{0xFF4A8C3F, 0xFF8AC77D, 0xFFF1FBEF};
            case DANGER  -> new int[]{0xFFC2493A, 0xFFEF8A7D, 0xFFFFF3F1};
            case WARNING -> new int[]{0xFFCFA33A, 0xFFEFD180, 0xFF1A1304};
            case SPECIAL -> new int[]{0xFF7A52B8, 0xFFBDA3E2, 0xFFF7F2FF};
            case GHOST   -> new int[]{0x00000000, 0xFF3A4453, 0xFFE7EBF1};
        };
    }

    public static void button(GuiGraphics gfx, Font font, int x, int y, int w, int h, String text, Variant v, State st) {
        int[] c = variantColors(v);
        int base = c[0], edge = c[1], fg = c[2];
        // A ghost button in the normal or disabled state paints no fill, so whatever is behind it
        // shows through the stroke.
        if (v == Variant.GHOST) {
            if (st == State.HOVER) fill(gfx, x, y, w, h, 0xFF262D39);
            if (st == State.PRESSED) bevelInset(gfx, x, y, w, h, 0xFF262D39);
            stroke(gfx, x, y, w, h, edge);
        } else {
            // At most one of these state checks matches, so the order only matters for PRESSED,
            // which also picks the inset bevel below.
            int plate = base;
            if (st == State.HOVER) plate = brighten(base, 0.12f);
            if (st == State.PRESSED) plate = darken(base, 0.06f);
            // A disabled plate is pulled 60% toward the panel colour, so every variant fades into
            // the panel.
            if (st == State.DISABLED) plate = mix(base, 0xFF14181F, 0.6f);
            if (st == State.PRESSED) bevelInset(gfx, x, y, w, h, plate);
            else bevelRaised(gfx, x, y, w, h, plate);
            // disabled uses the plain panel stroke instead of the variant edge colour.
            stroke(gfx, x, y, w, h, st == State.DISABLED ? 0xFF2E3744 : edge);
        }
        // Corners take the panel colour, so buttons read as rounded only when drawn on a panel
        // surface.
        roundCorners(gfx, x, y, w, h, 0xFF14181F);
        // For GHOST and NEUTRAL the forced colour equals their own label colour. Disabled text is
        // always grey.
        int textColor = (st == State.DISABLED) ? 0xFF4D5867 : (v == Variant.GHOST || v == Variant.NEUTRAL ? 0xFFE7EBF1 : fg);
        labelCentered(gfx, font, text, x + w / 2, y + (h - font.lineHeight) / 2, textColor);
    }

    // =========================================================================
    // 4. Badge — small tinted label. Returns rendered width.
    // =========================================================================
    public enum Tone { NEUTRAL, INFO, SUCCESS, DANGER, WARNING, SPECIAL }

    /** [bg, stroke, labelColor] per tone; tinted tones blend the accent into the panel colour. */
    private static int[] toneColors(Tone t) {
        return switch (t) {
            // Background is 82% panel colour and stroke is 45%, so every tinted tone shares the
            // same darkness and differs only in hue.
            case INFO    -> new int[]{mix(0xFF3B72C9, 0xFF14181F, 0.82f), mix(0xFF3B72C9, 0xFF14181F, 0.45f), 0xFF84B1F0};
            case SUCCESS -> new int[]{mix(0xFF4A8C3F, 0xFF14181F, 0.82f), mix(0xFF4A8C3F, 0xFF14181F, 0.45f), 0xFF8AC77D};
            case DANGER  -> new int[]{mix(0xFFC2493A, 0xFF14181F, 0.82f), mix(0xFFC2493A, 0xFF14181F, 0.45f), 0xFFEF8A7D};
            case WARNING -> new int[]{mix(0xFFCFA33A, 0xFF14181F, 0.82f), mix(0xFFCFA33A, 0xFF14181F, 0.45f), 0xFFEFD180};
            case SPECIAL -> new int[]{mix(0xFF7A52B8, 0xFF14181F, 0.82f), mix(0xFF7A52B8, 0xFF14181F, 0.45f), 0xFFBDA3E2};
            // NEUTRAL has no case of its own and lands here.
            default      -> new int[]{0xFF1F2530, 0xFF3A4453, 0xFF94A0B0};
        };
    }

    public static int badge(GuiGraphics gfx, Font font, int x, int y, String text, Tone t) {
        final int padX = 8;
        // Example: text 30px wide gives a badge 46px wide. The caller can add the returned width
        // to lay badges out in a row.
        int w = font.width(text) + padX * 2;
        // Line height plus 2px padding above and below.
        int h = font.lineHeight + 4;
        int[] c = toneColors(t);
        fill(gfx, x, y, w, h, c[0]);
        stroke(gfx, x, y, w, h, c[1]);
        roundCorners(gfx, x, y, w, h, 0xFF14181F);
        label(gfx, font, text, x + padX, y + 2, c[2]);
        return w;
    }

    // =========================================================================
    // 5. Crest — shield-shaped pennant: trim outline, inset field, top highlight and an
    //    optional 32×32 charge sprite scaled to about half the crest width.
    // =========================================================================
    public static void crest(GuiGraphics gfx, int x, int y, int size,
                             int fieldColor, int trimColor, ResourceLocation charge) {
        // Example with size 96: h is 120, and notchAt is round(91.2), which is 91.
        int h = Math.round(size * 1.25f);                  // 96 → 120
        int notchAt = Math.round(h * 0.76f);               // where the straight sides start tapering
        // Trim is the full-size pennant; the field is drawn over it, inset on every side.
        pennant(gfx, x, y, size, h, notchAt, trimColor);
        int inset = 2;
        // The inner notch is recomputed from the inner height: 116 × 0.76 rounds to 88. The field
        // starts tapering at y + 90, one row above the trim, which leaves the trim visible along
        // the V.
        pennant(gfx, x + inset, y + inset, size - inset * 2, h - inset * 2,
                Math.round((h - inset * 2) * 0.76f), fieldColor);
        // Faint white highlight along the top edge of the field.
        gfx.fill(x + inset, y + inset, x + size - inset, y + inset + 1, 0x1AFFFFFF);
        if (charge != null) {                              // 32×32 sprite scaled to the motif size
            // For size 96, cs is 50, cx is x + 23, cyMid is y + 46 and cy is y + 23. The scale is
            // 50/32 = 1.5625.
            int cs = Math.round(size * 0.52f);
            int cx = x + (size - cs) / 2;
            // Centred horizontally; vertically around half the notch height.
            int cyMid = y + Math.round(notchAt * 0.5f);
            int cy = cyMid - cs / 2 + 2;                   // motif centre lands at cyMid+2
            // The translate and scale are pushed and popped so they do not leak into later draws.
            gfx.pose().pushPose();
            gfx.pose().translate(cx, cy, 0);
            float s = cs / 32.0f;
            gfx.pose().scale(s, s, 1f);
            gfx.blit(charge, 0, 0, 0, 0, 0, 32, 32, 32, 32);
            gfx.pose().popPose();
        }
    }

    /** Stencil pennant: solid top rect to y+notchAt, then straight-edged V to the point at y+h. */
    private static void pennant(GuiGraphics gfx, int x, int y, int w, int h, int notchAt, int color) {
        fill(gfx, x, y, w, notchAt, color);
        int rows = h - notchAt;
        // Each row narrows linearly. For w 96 and 29 rows, the first row is 96px and the last is
        // 3px, so the tip never reaches zero width. If notchAt is at least h, no rows are drawn.
        for (int i = 0; i < rows; i++) {
            float t = i / (float) Math.max(1, rows);
            int rw = Math.round(w * (1f - t));
            // When w - rw is odd, the extra pixel goes to the right side.
            int rx = x + (w - rw) / 2;
            gfx.fill(rx, y + notchAt + i, rx + rw, y + notchAt + i + 1, color);
        }
    }

    /** Faction name → base colour. */
    public static int faction(String name) {
        // Switching on a null String throws NullPointerException. Unknown names fall back to
        // steel.
        return switch (name) {
            case "crimson" -> 0xFF7A2F2F;
            case "forest"  -> 0xFF3A5A2F;
            case "violet"  -> 0xFF45305F;
            case "iron"    -> 0xFF434A55;
            case "gold"    -> 0xFFA7842C;
            case "teal"    -> 0xFF2F6066;
            case "umber"   -> 0xFF54402A;
            case "cream"   -> 0xFFCABF9F;
            case "onyx"    -> 0xFF1C2026;
            default        -> 0xFF2F4A7A;   // steel fallback
        };
    }

    // =========================================================================
    // 6. Mapping helpers — codify semantic mappings so call-sites can't diverge.
    //    Role→tone: ruler=WARNING, officer=INFO, member=SUCCESS, anything else=NEUTRAL.
    //    Tier→tone: superpower/empire=SPECIAL, nation=INFO, region=SUCCESS, anything else=NEUTRAL.
    // =========================================================================
    public static Tone roleTone(String role) {
        return switch (role) {
            case "ruler" -> Tone.WARNING;
            case "officer" -> Tone.INFO;
            case "member" -> Tone.SUCCESS;
            default -> Tone.NEUTRAL;
        };
    }

    public static Tone tierTone(NationTier tier) {
        // A null tier throws NullPointerException. Tiers not listed map to NEUTRAL.
        return switch (tier) {
            case NATION -> Tone.INFO;
            case REGION -> Tone.SUCCESS;
            case SUPERPOWER, EMPIRE -> Tone.SPECIAL;
            default -> Tone.NEUTRAL;
        };
    }

    // =========================================================================
    // 7. Text — unshadowed left-aligned labels and centred labels.
    // =========================================================================
    public static void label(GuiGraphics gfx, Font font, String text, int x, int y, int color) {
        gfx.drawString(font, text, x, y, color, false);
    }
    /** Horizontally centred around {@code cx}. */
    public static void labelCentered(GuiGraphics gfx, Font font, String text, int cx, int y, int color) {
        gfx.drawCenteredString(font, text, cx, y, color);
    }
}
