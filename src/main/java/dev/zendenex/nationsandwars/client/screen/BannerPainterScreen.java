/*
 * Lets a player paint their nation's banner as a CW by CH grid of ARGB pixels, drawn eight times
 * enlarged beside a tool panel, and sends it to the server on Save. The pixel array starts from
 * the client's stored custom banner or plain white. init lays out the panel from top to bottom
 * with a running y cursor and records the label positions that render reads later. Mouse clicks
 * and drags go through tryPaint, which follows the brush size, shape, eraser and eyedropper state
 * set by the buttons. A static mask keeps the pole rows and the tapered bottom corners unpainted,
 * and the two pole rows are tinted again from the nation colour whenever the canvas is
 * initialised, cleared or replaced.
 */
package dev.zendenex.nationsandwars.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zendenex.nationsandwars.client.ui.WnButton;
import dev.zendenex.nationsandwars.client.ui.WnCharges;
import dev.zendenex.nationsandwars.client.ui.WnEditBox;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.nation.Nation;
import dev.zendenex.nationsandwars.network.BannerPackets;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.resources.Resource;

/**
 * Banner painter — pixel-style canvas matching the dark fantasy UI.
 *
 * Controls:
 *   LMB drag  — paint with current color
 *   RMB drag  — erase
 *   Eyedropper — sample a pixel's color
 *   Hex field + Apply — set color by hex value
 *   Color gradients (expandable, click to sample)
 *   Charge buttons — stamp a charge onto the banner
 */
public final class BannerPainterScreen extends Screen {

    /**
     * The canvas size in banner cells comes from the nation model, so the mask, the pixel array
     * and the pole copy all scale with it.
     */
    private static final int CW   = Nation.BANNER_WIDTH;
    private static final int CH   = Nation.BANNER_HEIGHT;
    /**
     * Each banner cell is drawn as an 8 by 8 screen square, and every screen-to-cell conversion
     * divides by this value, so all hit tests change with it.
     */
    private static final int ZOOM = 8;
    private static final int CANVAS_W = CW * ZOOM;
    private static final int CANVAS_H = CH * ZOOM;
    private static final int PAD  = 6;

    // ── Row-0 and Row-1 of the pole ───────────────────────────────────────
    private static final int[] POLE_SRC_ROW_0 = {
        0xFF60382E, 0xFF60382E, 0xFF60382E, 0xFF633B32, 0xFF845B48, 0xFF89614F,
        0xFF8A6351, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
        0xFF8C6453, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
    };
    /**
     * These are source shades for the top two rows, and only their luminance is used because
     * tintPoleRow rescales the nation colour by it. bakePoleRows copies CW entries from each
     * tinted row, so each table needs at least CW values.
     */
    private static final int[] POLE_SRC_ROW_1 = {
        0xFF60382E, 0xFF60382E, 0xFF60382E, 0xFF613A30, 0xFF633B32, 0xFF684239,
        0xFF735048, 0xFF78564D, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
        0xFF8C6553, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
    };

    // ── Paintable region mask ────────────────────────────────────────────────
    private static final boolean[][] PAINTABLE = buildMask();

    /**
     * Marks paintable cells as true. Rows below the POLE_ROWS pole rows are fully open until the
     * last TAPER_ROWS rows, where taper row n opens columns 1+n up to CW-2-n. The first taper row
     * therefore already loses both edge columns, and the last one loses seven on each side.
     */
    private static boolean[][] buildMask() {
        boolean[][] m = new boolean[CH][CW];
        int taperStart = CH - TAPER_ROWS;
        for (int row = POLE_ROWS; row < taperStart; row++) {
            Arrays.fill(m[row], true);
        }
        for (int n = 0; n < TAPER_ROWS; n++) {
            int s = 1 + n, e = CW - 1 - n;
            for (int c = s; c < e; c++) m[taperStart + n][c] = true;
        }
        return m;
    }

    /**
     * These are declared after PAINTABLE but read by buildMask during static initialisation. This
     * works because both are compile-time constants that are inlined; with a non-constant
     * initialiser buildMask would see zero.
     */
    private static final int TAPER_ROWS = 7;
    private static final int POLE_ROWS  = 2;

    /**
     * Stored row-major as ARGB, with cell (row, c) at row*CW+c; an alpha of zero marks an erased
     * cell that render skips.
     */
    private final int[] pixels = new int[CW * CH];

    /**
     * Only values from the brush size button set are assigned here, through
     * refreshBrushSizeButtons.
     */
    private int brushSize = 1;
    private boolean brushRound = false;
    private boolean eraseMode = false;
    private boolean eyedropMode = false;
    /**
     * Kept opaque: every path that sets it either ORs in full alpha or builds an opaque colour.
     */
    private int currentColor = 0xFFFFFFFF;

    // ── Color gradients ──────────────────────────────────────────────────
    private static final int[][] GRADIENT_STOPS = {
        { 0xFF574707, 0xFFFACC15, 0xFFFFECAC },
        { 0xFF142D56, 0xFF3B82F6, 0xFFB9D2FB },
        { 0xFF0B4420, 0xFF22C55E, 0xFFB0E9C5 },
        { 0xFF3A1D56, 0xFFA855F7, 0xFFDFC2FB },
        { 0xFF531717, 0xFFEF4444, 0xFFF8BCBC },
        { 0xFF333940, 0xFF94A3B8, 0xFFD8DEE5 },
        { 0xFF572807, 0xFFF97316, 0xFFFFCDAC },
        { 0xFF023F4A, 0xFF06B6D4, 0xFFA7E4EF },
        { 0xFF07403A, 0xFF14B8A6, 0xFFACE5DF },
        { 0xFF521935, 0xFFEC4899, 0xFFF7BEDA },
        { 0xFF2E4707, 0xFF84CC16, 0xFFD3ECAC },
        { 0xFF513E02, 0xFFEAB308, 0xFFF6E3A7 },
    };
    private static final int SWATCH_SIZE = 8;
    private static final int STRIP_H     = 14;
    /**
     * Index into GRADIENT_STOPS of the strip shown under the palette, or -1 when no strip is open.
     */
    private int expandedGradient = -1;
    private final int[] paletteX = new int[GRADIENT_STOPS.length];
    /**
     * Index into WnCharges.NAMES, or -1 while the Stamp button is disabled.
     */
    private int selectedCharge = -1;
    private int chargeIconSize;
    private final int[] chargeX = new int[WnCharges.NAMES.length];
    private final int[] chargeY = new int[WnCharges.NAMES.length];
    /**
     * Shared by all instances and filled lazily by loadChargeMask; computeIfAbsent on the
     * concurrent map runs the loader at most once per name.
     */
    private static final Map<String, boolean[][]> CHARGE_MASKS = new ConcurrentHashMap<>();

    private int canvasX, canvasY;
    private int panelX, panelY, panelW;
    private static final int APPLY_W = 32;

    private WnEditBox hexField;
    private WnButton btnSave;
    private WnButton btnCancel;
    private WnButton btnClear;
    private WnButton btnErase;
    private WnButton btnEyedrop;
    private WnButton btnStamp;
    private WnButton btnPremade;
    private WnButton btnApplyHex;
    private WnButton[] brushSizeBtns;
    private WnButton btnRound;
    private WnButton btnSquare;

    // Y positions for rendered text/labels
    private int yTitle, yColorLabel, yHexField, yPaletteRow0, yGradientStrip;
    private int yBrushBtns, yShapeBtns, yErase, yClear, yPremade, yChargeGrid, yStamp;

    private final Screen parent;

    /**
     * The stored banner is used only when its length matches the grid; anything else, including
     * null, starts an all-white canvas.
     */
    public BannerPainterScreen(Screen parent) {
        super(Component.literal("Nation Banner"));
        this.parent = parent;
        int[] existing = WnClientState.get().ownCustomBanner();
        if (existing != null && existing.length == pixels.length) {
            System.arraycopy(existing, 0, pixels, 0, pixels.length);
        } else {
            Arrays.fill(pixels, 0xFFFFFFFF);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() { minecraft.setScreen(parent); }

    @Override
    protected void init() {
        // The pole rows are repainted from the current nation colour before layout, so a loaded
        // canvas or a white canvas both show a tinted pole.
        bakePoleRows();

        canvasX = PAD;
        canvasY = (height - CANVAS_H) / 2;
        panelX = canvasX + CANVAS_W + PAD;
        // The panel takes the rest of the width but is never narrower than 130 pixels.
        panelW = Math.max(130, width - panelX - PAD);
        int panelH = CANVAS_H;
        panelY = canvasY;

        // cx and bw are the inner left edge and the inner width of the panel; cy is a running
        // cursor that each section advances after recording its own y.
        int cx = panelX + PAD;
        int bw = panelW - PAD * 2;
        int cy = panelY + PAD;

        // ── Title ─────────────────────────────────────────────────
        yTitle = cy; cy += font.lineHeight + 4;

        // ── Color label ───────────────────────────────────────────
        yColorLabel = cy; cy += font.lineHeight + 2;
        yHexField = cy;
        // Leaves 18 pixels after the field for the colour swatch that render draws there, then 2
        // pixels before the Apply button.
        int hexFieldW = bw - 18 - APPLY_W - 2;
        hexField = new WnEditBox(font, cx, yHexField, hexFieldW, 16, Component.literal("color"));
        // Seven characters hold a leading # plus six hex digits.
        hexField.setMaxLength(7);
        hexField.setValue(toHex(currentColor));
        addRenderableWidget(hexField);
        
        // Apply reads the field only when pressed, so typing alone does not change the colour.
        btnApplyHex = WnButton.of(cx + hexFieldW + 18 + 2, yHexField, APPLY_W, 16, "Apply",
                () -> onHexChanged(hexField.getValue()));
        addRenderableWidget(btnApplyHex);
        cy += 16 + 2;

        // ── Palette ───────────────────────────────────────────────
        yPaletteRow0 = cy;
        for (int i = 0; i < GRADIENT_STOPS.length; i++) {
            paletteX[i] = cx + i * (SWATCH_SIZE + 2);
        }
        cy += SWATCH_SIZE + 2;
        cy += 2;
        yGradientStrip = cy;
        cy += STRIP_H + 2;

        // ── Brush size ────────────────────────────────────────────
        yBrushBtns = cy;
        // These sizes must match the array in refreshBrushSizeButtons, which maps a button index
        // back to a size.
        int[] sizes = { 1, 2, 3, 4, 6, 8 };
        brushSizeBtns = new WnButton[sizes.length];
        // Splits the inner width into six equal buttons with 2 pixel gaps; any remainder from the
        // integer division stays unused on the right.
        int bsw = (bw - (sizes.length - 1) * 2) / sizes.length;
        for (int i = 0; i < sizes.length; i++) {
            int idx = i;
            brushSizeBtns[i] = WnButton.of(cx + i * (bsw + 2), yBrushBtns, bsw, 14,
                    String.valueOf(sizes[i]),
                    () -> refreshBrushSizeButtons(idx));
            addRenderableWidget(brushSizeBtns[i]);
        }
        // Every init resets the brush to size 1 and disables that button, because an inactive
        // button marks the current choice.
        refreshBrushSizeButtons(0);
        cy += 14 + 4;
        cy += 4;

        // ── Shape ─────────────────────────────────────────────────
        yShapeBtns = cy;
        int hw = (bw - 2) / 2;
        // The lambdas read btnRound and btnSquare at click time, after both fields are assigned.
        // The button for the current shape is disabled, following the same convention as the size
        // buttons.
        btnSquare = WnButton.of(cx, yShapeBtns, hw, 14, "Square", () -> { brushRound = false; btnSquare.active = false; btnRound.active = true; });
        btnRound = WnButton.of(cx + hw + 2, yShapeBtns, hw, 14, "Round", () -> { brushRound = true; btnRound.active = false; btnSquare.active = true; });
        btnSquare.active = brushRound;
        btnRound.active = !brushRound;
        addRenderableWidget(btnSquare);
        addRenderableWidget(btnRound);
        cy += 14 + 4;
        cy += 2;

        // ── Tools ──────────────────────────────────────────────────
        yErase = cy;
        // Eraser and eyedropper exclude each other: turning one on switches the other off and
        // relabels its button.
        btnErase = WnButton.of(cx, yErase, hw, 14, "Eraser: " + (eraseMode ? "ON" : "OFF"), () -> {
            eraseMode = !eraseMode;
            if (eraseMode) { eyedropMode = false; btnEyedrop.setMessage(Component.literal("Eyedropper: OFF")); }
            btnErase.setMessage(Component.literal("Eraser: " + (eraseMode ? "ON" : "OFF")));
        });
        btnEyedrop = WnButton.of(cx + hw + 2, yErase, hw, 14, "Eyedropper: " + (eyedropMode ? "ON" : "OFF"), () -> {
            eyedropMode = !eyedropMode;
            if (eyedropMode) { eraseMode = false; btnErase.setMessage(Component.literal("Eraser: OFF")); }
            btnEyedrop.setMessage(Component.literal("Eyedropper: " + (eyedropMode ? "ON" : "OFF")));
        });
        addRenderableWidget(btnErase);
        addRenderableWidget(btnEyedrop);
        cy += 14 + 3;

        yClear = cy;
        // Clearing paints every cell white, including the pole rows, so the pole must be baked
        // again afterwards.
        btnClear = WnButton.of(cx, yClear, bw, 14, "Clear Canvas", () -> {
            Arrays.fill(pixels, 0xFFFFFFFF);
            bakePoleRows();
        });
        addRenderableWidget(btnClear);
        cy += 14 + 4;

        // ── Premade ───────────────────────────────────────────────
        yPremade = cy;
        // The picker returns a pixel array that is copied over the whole canvas, and then the pole
        // rows are tinted again so a premade design cannot replace them. The copy length is
        // pixels.length, so the picked array must be at least that long.
        btnPremade = WnButton.of(cx, yPremade, bw, 14, "Browse Premade...", () ->
            minecraft.setScreen(new WnPremadeBannerPickerScreen(this, picked -> {
                System.arraycopy(picked, 0, pixels, 0, pixels.length);
                bakePoleRows();
            }))
        );
        addRenderableWidget(btnPremade);
        cy += 14 + 4;
        cy += 4;

        // ── Charges (grid of 8 per row) ────────────────────────────
        yChargeGrid = cy;
        // Icons are laid out eight per row with 2 pixel gaps and clamped to between 8 and 14
        // pixels. With a 118 pixel inner width, (118 - 14) / 8 gives 13.
        chargeIconSize = Math.min(14, Math.max(8, (bw - 7 * 2) / 8));
        for (int i = 0; i < WnCharges.NAMES.length; i++) {
            chargeX[i] = cx + i % 8 * (chargeIconSize + 2);
            chargeY[i] = yChargeGrid + i / 8 * (chargeIconSize + 2);
        }
        // Room for three icon rows is reserved before the Stamp button.
        cy += 3 * (chargeIconSize + 2) + 2;

        yStamp = cy;
        btnStamp = WnButton.of(cx, yStamp, bw, 14, "Stamp Charge", this::stampCharge);
        // The button stays disabled until a charge icon is clicked.
        btnStamp.active = false;
        addRenderableWidget(btnStamp);

        // Cancel and Save sit on the panel's bottom edge, independent of the running cursor.
        int bottomY = panelY + panelH - 16;
        btnCancel = new WnButton(cx, bottomY, hw, 14, "Cancel", WnUI.Variant.GHOST, this::onClose);
        btnSave = new WnButton(cx + hw + 2, bottomY, hw, 14, "Save", WnUI.Variant.PRIMARY, this::save);
        addRenderableWidget(btnCancel);
        addRenderableWidget(btnSave);
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float delta) {
        renderBackground(gfx, mouseX, mouseY, delta);
        int panelH = CANVAS_H;
        WnUI.panel(gfx, panelX - 4, panelY - 4, panelW + 8, panelH + 8);

        // ── Canvas ────────────────────────────────────────────────
        gfx.fill(canvasX - 1, canvasY - 1, canvasX + CANVAS_W + 1, canvasY + CANVAS_H + 1, 0xFF3A4453);
        gfx.fill(canvasX, canvasY, canvasX + CANVAS_W, canvasY + CANVAS_H, 0xFF0F1318);
        
        // Cells with zero alpha are skipped, so erased cells show the dark backing fill drawn just
        // above.
        for (int row = 0; row < CH; row++) {
            for (int c = 0; c < CW; c++) {
                int argb = pixels[row * CW + c];
                if ((argb >>> 24) == 0) continue;
                gfx.fill(canvasX + c * ZOOM, canvasY + row * ZOOM,
                        canvasX + c * ZOOM + ZOOM, canvasY + row * ZOOM + ZOOM, argb);
            }
        }

        // Darkens the cut-away corners of each taper row; sc = 1 + n matches the columns buildMask
        // leaves closed, so the shading and the mask stay aligned.
        for (int n = 0; n < TAPER_ROWS; n++) {
            int row = CH - TAPER_ROWS + n;
            int sc = 1 + n;
            gfx.fill(canvasX, canvasY + row * ZOOM, canvasX + sc * ZOOM, canvasY + row * ZOOM + ZOOM, 0x88000000);
            gfx.fill(canvasX + (CW - sc) * ZOOM, canvasY + row * ZOOM, canvasX + CANVAS_W, canvasY + row * ZOOM + ZOOM, 0x88000000);
        }

        // Draws faint one-pixel lines between cells, starting at 1 so that no line sits on the
        // outer border.
        int grid = 0x22FFFFFF;
        for (int c = 1; c < CW; c++) gfx.fill(canvasX + c * ZOOM, canvasY, canvasX + c * ZOOM + 1, canvasY + CANVAS_H, grid);
        for (int row = 1; row < CH; row++) gfx.fill(canvasX, canvasY + row * ZOOM, canvasX + CANVAS_W, canvasY + row * ZOOM + 1, grid);

        // Previews the brush footprint with the same offset tryPaint uses, clipped to the canvas;
        // the preview shows the full square even when the round brush is selected.
        if (mouseX >= canvasX && mouseX < canvasX + CANVAS_W && mouseY >= canvasY && mouseY < canvasY + CANVAS_H) {
            int mc = (mouseX - canvasX) / ZOOM;
            int mr = (mouseY - canvasY) / ZOOM;
            int half = brushSize / 2;
            gfx.fill(Math.max(0, mc - half) * ZOOM + canvasX, Math.max(0, mr - half) * ZOOM + canvasY,
                    Math.min(CW, mc - half + brushSize) * ZOOM + canvasX, Math.min(CH, mr - half + brushSize) * ZOOM + canvasY,
                    0x55FFFFFF);
        }

        // ── Labels & Data ─────────────────────────────────────────
        int lx = panelX + PAD;
        gfx.drawString(font, "Nation Banner Painter", lx, yTitle, 0xFFE7EBF1, false);
        gfx.drawString(font, "Color  (#RRGGBB)", lx, yColorLabel, 0xFF94A0B0, false);

        // Sep lines
        int sepColor = 0xFF2E3744;
        int sepX = panelX + 4;
        int sepW = panelW - 8;
        gfx.fill(sepX, yBrushBtns - 3, sepX + sepW, yBrushBtns - 2, sepColor);
        gfx.fill(sepX, yChargeGrid - 3, sepX + sepW, yChargeGrid - 2, sepColor);

        // Color swatch
        if (hexField != null) {
            // The swatch fills the 18 pixel gap that init leaves after the hex field, with alpha
            // forced so the preview is never transparent.
            int swX = hexField.getX() + hexField.getWidth() + 2;
            int swY = hexField.getY() + 1;
            gfx.fill(swX - 1, swY - 1, swX + 15, swY + 15, 0xFF3A4453);
            gfx.fill(swX, swY, swX + 14, swY + 14, currentColor | 0xFF000000);
        }

        // Palette
        for (int i = 0; i < GRADIENT_STOPS.length; i++) {
            int sx = paletteX[i];
            int sy = yPaletteRow0;
            for (int px = 0; px < SWATCH_SIZE; px++) {
                // Each mini swatch samples the gradient at eight evenly spaced points, t = px / 7,
                // from the dark stop to the light one.
                float t = (float) px / (SWATCH_SIZE - 1);
                gfx.fill(sx + px, sy, sx + px + 1, sy + SWATCH_SIZE,
                        gradientColorAt(i, t));
            }
            boolean sel = expandedGradient == i;
            boolean hov = WnUI.hovered(mouseX, mouseY, sx, sy, SWATCH_SIZE, SWATCH_SIZE);
            WnUI.stroke(gfx, sx, sy, SWATCH_SIZE, SWATCH_SIZE, sel ? 0xFF5A90E0 : hov ? 0xFF4D5867 : 0xFF2E3744);
        }

        // Expanded gradient strip
        if (expandedGradient >= 0) {
            // The inner width and left edge are worked out as in init and mouseClicked, so the
            // strip, its hover line and its hit test line up.
            int bw = panelW - PAD * 2;
            int cx = panelX + PAD;
            for (int px = 0; px < bw; px++) {
                // The bw > 1 check avoids a division by zero on a one-pixel strip.
                float t = bw > 1 ? (float) px / (bw - 1) : 0f;
                gfx.fill(cx + px, yGradientStrip, cx + px + 1, yGradientStrip + STRIP_H,
                        gradientColorAt(expandedGradient, t));
            }
            WnUI.stroke(gfx, cx, yGradientStrip, bw, STRIP_H, 0xFF3A4453);
            if (mouseX >= cx && mouseX < cx + bw && mouseY >= yGradientStrip && mouseY < yGradientStrip + STRIP_H) {
                gfx.fill(mouseX, yGradientStrip, mouseX + 1, yGradientStrip + STRIP_H, 0xCCFFFFFF);
            }
        }

        // Charges
        for (int i = 0; i < WnCharges.NAMES.length; i++) {
            int sx = chargeX[i];
            int sy = chargeY[i];
            int cs = chargeIconSize;
            boolean sel = selectedCharge == i;
            boolean hov = WnUI.hovered(mouseX, mouseY, sx, sy, cs, cs);
            gfx.fill(sx, sy, sx + cs, sy + cs, sel ? 0xFF262D39 : hov ? 0xFF1F2530 : 0xFF191E26);
            WnUI.stroke(gfx, sx, sy, cs, cs, sel ? 0xFF5A90E0 : hov ? 0xFF3A4453 : 0xFF2E3744);
            // The 32 by 32 charge texture is scaled to fit one pixel inside the icon's border;
            // icons of size 2 or smaller draw no texture.
            int inner = cs - 2;
            if (inner > 0) {
                gfx.pose().pushPose();
                gfx.pose().translate(sx + 1, sy + 1, 0.0f);
                float s = inner / 32.0f;
                gfx.pose().scale(s, s, 1.0f);
                gfx.blit(WnCharges.of(WnCharges.NAMES[i]), 0, 0, 0, 0.0f, 0.0f, 32, 32, 32, 32);
                gfx.pose().popPose();
            }
        }

        super.render(gfx, mouseX, mouseY, delta);
    }

    /**
     * Palette swatches, the open gradient strip and the charge icons take a left click before
     * anything else. Any other left or right click paints or samples the canvas and is still
     * passed on so the widgets receive it.
     */
    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (button == 0) {
            for (int i = 0; i < GRADIENT_STOPS.length; i++) {
                if (WnUI.hovered(mx, my, paletteX[i], yPaletteRow0, SWATCH_SIZE, SWATCH_SIZE)) {
                    // Clicking the open swatch closes its strip, and clicking a different swatch
                    // switches to that one.
                    expandedGradient = expandedGradient == i ? -1 : i;
                    return true;
                }
            }
            if (expandedGradient >= 0) {
                int bw = panelW - PAD * 2;
                int cx = panelX + PAD;
                if (my >= yGradientStrip && my < yGradientStrip + STRIP_H && mx >= cx && mx < cx + bw) {
                    // Maps the click's x across the strip to t in 0..1, the same mapping render
                    // uses for each column, so the sampled colour matches the pixel under the
                    // cursor.
                    float t = bw > 1 ? (float) (mx - cx) / (bw - 1) : 0f;
                    currentColor = gradientColorAt(expandedGradient, t);
                    hexField.setValue(toHex(currentColor));
                    return true;
                }
            }
            for (int i = 0; i < WnCharges.NAMES.length; i++) {
                if (WnUI.hovered(mx, my, chargeX[i], chargeY[i], chargeIconSize, chargeIconSize)) {
                    selectedCharge = (selectedCharge == i) ? -1 : i;
                    if (btnStamp != null) {
                        btnStamp.active = selectedCharge >= 0;
                    }
                    return true;
                }
            }
        }

        // A right click always paints in erase mode, whatever the eraser button shows.
        if (button == 0 || button == 1) tryPaint((int) mx, (int) my, button == 1);
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        // Dragging with either button keeps painting at the cell under the cursor for each drag
        // event.
        if (button != 0 && button != 1) return super.mouseDragged(mx, my, button, dx, dy);
        tryPaint((int) mx, (int) my, button == 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 257 and 335 are GLFW's Enter and keypad Enter, so pressing either in the focused hex
        // field applies it as the Apply button does.
        boolean isEnter = keyCode == 257 || keyCode == 335;
        if (isEnter && hexField != null && hexField.isFocused()) {
            onHexChanged(hexField.getValue());
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Converts screen coordinates to a cell and then either samples it or paints the brush around
     * it; points outside the canvas do nothing.
     */
    private void tryPaint(int mx, int my, boolean rightClick) {
        if (mx < canvasX || mx >= canvasX + CANVAS_W || my < canvasY || my >= canvasY + CANVAS_H) return;
        int mc = (mx - canvasX) / ZOOM;
        int mr = (my - canvasY) / ZOOM;

        if (eyedropMode) {
            // Because alpha is forced, sampling an erased cell stored as 0 picks opaque black
            // 0xFF000000.
            currentColor = pixels[mr * CW + mc] | 0xFF000000;
            hexField.setValue(toHex(currentColor));
            return;
        }

        boolean erase = eraseMode || rightClick;
        // The brush spans brushSize cells: half before the clicked cell and the rest from it on, so
        // size 2 covers 2×2 and size 8 covers 8×8.
        int half = brushSize / 2;
        // The brush centre relative to the clicked cell: 0 for odd sizes, -0.5 for even ones.
        double mid = (brushSize - 1) / 2.0 - half;

        // For size 4, half is 2 and mid is -0.5, so offsets run from -2 to 1. The round test drops
        // the four corners, whose distance hypot(1.5, 1.5) ≈ 2.12 exceeds 2, leaving 12 cells.
        // Size 3 keeps all 9 cells because its corners lie at about 1.41, within 1.5.
        for (int dr = -half; dr < brushSize - half; dr++) {
            for (int dc = -half; dc < brushSize - half; dc++) {
                // The round brush keeps cells within brushSize/2 of the brush centre. Size 2 keeps
                // all 4 cells, and size 1 keeps a single cell.
                if (brushRound && Math.hypot(dr - mid, dc - mid) > (brushSize / 2.0)) continue;
                int r = mr + dr;
                int c = mc + dc;
                // Cells beyond the edges and cells outside the mask are skipped one by one, so a
                // brush that overlaps the pole or the taper still paints its other cells.
                if (r < 0 || r >= CH || c < 0 || c >= CW) continue;
                if (!PAINTABLE[r][c]) continue;
                // Erasing stores fully transparent zero, not white.
                pixels[r * CW + c] = erase ? 0x00000000 : currentColor | 0xFF000000;
            }
        }
    }

    /**
     * Stamps the selected charge in the current colour into a 16 by 16 block whose top-left corner
     * is row 8, column 0. Only cells that the mask marks and PAINTABLE allows are overwritten;
     * cells the mask leaves clear keep their colour.
     */
    private void stampCharge() {
        if (selectedCharge < 0) return;
        boolean[][] mask = loadChargeMask(WnCharges.NAMES[selectedCharge]);
        int paintArgb = currentColor | 0xFF000000;
        int startRow = 8; 

        // The 32x32 charge mask is sampled at every other pixel into a 16x16 area
        for (int cr = 0; cr < 16; cr++) {
            for (int cc = 0; cc < 16; cc++) {
                if (!mask[cr * 2][cc * 2]) continue;
                int r = startRow + cr;
                if (r < 0 || r >= CH) continue;
                if (!PAINTABLE[r][cc]) continue;
                pixels[r * CW + cc] = paintArgb;
            }
        }
    }

    /**
     * Loads each charge texture once per name and keeps a 32 by 32 mask of its non-transparent
     * pixels. A missing resource or any read failure gives an all-false mask, which is also
     * cached, so stamping that charge paints nothing.
     */
    private static boolean[][] loadChargeMask(String name) {
        return CHARGE_MASKS.computeIfAbsent(name, n -> {
            try {
                Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(WnCharges.of(n));
                if (res.isEmpty()) return new boolean[32][32];
                try (InputStream is = res.get().open(); NativeImage img = NativeImage.read(is)) {
                    boolean[][] mask = new boolean[32][32];
                    // Smaller images leave the remaining mask cells false, and larger ones are cut
                    // to their top-left 32 by 32.
                    for (int y = 0; y < Math.min(32, img.getHeight()); y++)
                        for (int x = 0; x < Math.min(32, img.getWidth()); x++)
                            mask[y][x] = ((img.getPixelRGBA(x, y) >> 24) & 0xFF) > 0;
                    return mask;
                }
            } catch (Exception e) {
                return new boolean[32][32];
            }
        });
    }

    /**
     * Blends through three stops. Below t = 0.5 it blends the first stop into the middle one, and
     * from 0.5 on it blends the middle stop into the last, with each half stretched to a 0..255
     * weight. For t = 0.25 the weight is (int)(0.25 * 2 * 255 + 0.5) = 128, nearly halfway from
     * the dark stop to the middle one; t = 1 gives 255 and returns the last stop exactly. The
     * result is always opaque.
     */
    private static int gradientColorAt(int gradIdx, float t) {
        int[] stops = GRADIENT_STOPS[gradIdx];
        int from, to, local;
        if (t < 0.5f) {
            from = stops[0]; to = stops[1];
            local = (int)(t * 2.0f * 255f + 0.5f);
        } else {
            from = stops[1]; to = stops[2];
            local = (int)((t - 0.5f) * 2.0f * 255f + 0.5f);
        }
        int r = lerp8((from >> 16) & 0xFF, (to >> 16) & 0xFF, local);
        int g = lerp8((from >> 8)  & 0xFF, (to >> 8)  & 0xFF, local);
        int b = lerp8( from        & 0xFF,  to        & 0xFF, local);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    /**
     * A rounded blend of two 8-bit channels with weight t255 out of 255. A weight of 0 gives a and
     * 255 gives b; a = 0, b = 255, t255 = 128 gives (32640 + 127) / 255 = 128.
     */
    private static int lerp8(int a, int b, int t255) { return (a * (255 - t255) + b * t255 + 127) / 255; }

    /**
     * Accepts six hex digits with or without a leading #. Any other length or an unparsable value
     * leaves the colour unchanged without feedback, and the field keeps whatever was typed.
     */
    private void onHexChanged(String raw) {
        String s = raw.startsWith("#") ? raw.substring(1) : raw;
        if (s.length() == 6) {
            try { currentColor = 0xFF000000 | Integer.parseUnsignedInt(s, 16); } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * Disables only the chosen button so it reads as selected, and sets brushSize from the
     * matching entry; selected must be a valid index into the six sizes.
     */
    private void refreshBrushSizeButtons(int selected) {
        int[] sizes = {1, 2, 3, 4, 6, 8};
        for (int i = 0; i < brushSizeBtns.length; i++) brushSizeBtns[i].active = (i != selected);
        brushSize = sizes[selected];
    }

    /**
     * Sends the whole pixel array, pole rows included, then returns to the parent screen.
     */
    private void save() { BannerPackets.sendSave(pixels); onClose(); }

    /**
     * Drops alpha and prints six upper-case digits, so 0xFFFF8000 becomes #FF8000.
     */
    private static String toHex(int argb) { return String.format("#%06X", argb & 0x00FFFFFF); }

    /**
     * Overwrites rows 0 and 1 with the source pole shades tinted to the nation colour. It is
     * called from init, Clear and the premade picker, so the pole always follows the nation colour
     * rather than the painted data.
     */
    private void bakePoleRows() {
        int nationColor = WnClientState.get().ownColor();
        int[] row0 = tintPoleRow(POLE_SRC_ROW_0, nationColor);
        int[] row1 = tintPoleRow(POLE_SRC_ROW_1, nationColor);
        System.arraycopy(row0, 0, pixels, 0, CW);
        System.arraycopy(row1, 0, pixels, CW, CW);
    }

    /**
     * Scales the nation colour by each source pixel's luminance, with weights 0.299, 0.587 and
     * 0.114, so the pole keeps the source's light and shade in the nation's hue. A source pixel
     * with luminance 0.5 turns a pure red nation colour into a red of about half intensity.
     */
    private static int[] tintPoleRow(int[] src, int nationColor) {
        int nr = (nationColor >> 16) & 0xFF;
        int ng = (nationColor >>  8) & 0xFF;
        int nb =  nationColor        & 0xFF;
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int px = src[i];
            int r = (px >> 16) & 0xFF, g = (px >> 8) & 0xFF, b = px & 0xFF;
            float lum = (0.299f * r + 0.587f * g + 0.114f * b) / 255f;
            out[i] = 0xFF000000
                    | (Math.min(255, (int)(nr * lum)) << 16)
                    | (Math.min(255, (int)(ng * lum)) << 8)
                    |  Math.min(255, (int)(nb * lum));
        }
        return out;
    }
}
