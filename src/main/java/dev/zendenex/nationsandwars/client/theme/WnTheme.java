package dev.zendenex.nationsandwars.client.theme;

import dev.ftb.mods.ftblibrary.icon.Color4I;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.zendenex.nationsandwars.client.ui.WnUI;

import net.minecraft.client.gui.GuiGraphics;

/**
 * NationsAndWars custom {@link dev.ftb.mods.ftblibrary.ui.Theme} that makes FTB Library's
 * skin-based widgets (radiobuttons, toggles, tab bars) use the mod's {@link WnUI} look.
 */
public class WnTheme extends Theme {

    /**
     * One shared instance; the theme keeps no fields, so all widgets can use it.
     */
    public static final Theme THEME = new WnTheme();

    @Override
    public Color4I getContentColor(WidgetType type) {
        // Text and icon colour per state: brightest on hover, dim grey when disabled, light grey
        // otherwise.
        return switch (type) {
            case MOUSE_OVER -> Color4I.rgba(0xFFF6F8FB);
            case DISABLED -> Color4I.rgba(0xFF4D5867);
            default -> Color4I.rgba(0xFFE7EBF1);
        };
    }

    @Override
    public Color4I getInvertedContentColor() {
        // Near-black content color.
        return Color4I.rgba(0xFF06080A);
    }

    /** Generic GUI background — a navy panel. */
    @Override
    public void drawGui(GuiGraphics g, int x, int y, int w, int h, WidgetType t) {
        WnUI.panel(g, x, y, w, h);
    }

    @Override
    public void drawPanelBackground(GuiGraphics g, int x, int y, int w, int h) {
        // Same navy that disabled widgets blend toward and that button corners are painted with;
        // change them together.
        WnUI.fill(g, x, y, w, h, 0xFF14181F);
    }

    /** Default widget — raised bevel with a 1px border. */
    @Override
    public void drawWidget(GuiGraphics g, int x, int y, int w, int h, WidgetType t) {
        int fill = 0xFF1F2530;
        // Hover lightens the base fill and disabled blends it with the panel background, so
        // disabled widgets fade into the panel.
        if (t == WidgetType.MOUSE_OVER) fill = WnUI.brighten(fill, 0.12f);
        if (t == WidgetType.DISABLED) fill = WnUI.mix(fill, 0xFF14181F, 0.60f);
        WnUI.bevelRaised(g, x, y, w, h, fill);
        WnUI.stroke(g, x, y, w, h, t == WidgetType.DISABLED ? 0xFF2E3744 : 0xFF3A4453);
    }

    @Override
    public void drawSlot(GuiGraphics g, int x, int y, int w, int h, WidgetType t) {
        WnUI.panelSunken(g, x, y, w, h);
        if (t == WidgetType.MOUSE_OVER) {
            WnUI.fill(g, x, y, w, h, 0x22FFFFFF);
        }
    }

    @Override
    public void drawContainerSlot(GuiGraphics g, int x, int y, int w, int h) {
        // Drawn one pixel larger on every side so the sunken frame surrounds the slot area instead
        // of covering its edge pixels.
        WnUI.panelSunken(g, x - 1, y - 1, w + 2, h + 2);
    }

    /** MC-style button — raised bevel with 1px stroke and rounded corners. */
    @Override
    public void drawButton(GuiGraphics g, int x, int y, int w, int h, WidgetType t) {
        int fill = 0xFF1F2530;
        if (t == WidgetType.MOUSE_OVER) fill = WnUI.brighten(fill, 0.12f);
        if (t == WidgetType.DISABLED) fill = WnUI.mix(fill, 0xFF14181F, 0.60f);
        WnUI.bevelRaised(g, x, y, w, h, fill);
        WnUI.stroke(g, x, y, w, h, t == WidgetType.DISABLED ? 0xFF2E3744 : 0xFF3A4453);
        // Corners are painted over in the panel background colour after the stroke, so they only
        // look rounded when the button sits on that background.
        WnUI.roundCorners(g, x, y, w, h, 0xFF14181F);
    }

    @Override
    public void drawScrollBarBackground(GuiGraphics g, int x, int y, int w, int h, WidgetType t) {
        WnUI.panelSunken(g, x, y, w, h);
        if (t == WidgetType.DISABLED) {
            // Translucent black over the track dims it when disabled.
            WnUI.fill(g, x, y, w, h, 0x64000000);
        }
    }

    @Override
    public void drawScrollBar(GuiGraphics g, int x, int y, int w, int h, WidgetType t, boolean vertical) {
        int fill = 0xFF1F2530;
        if (t == WidgetType.MOUSE_OVER) fill = WnUI.brighten(fill, 0.12f);
        // The thumb is inset one pixel on each side so it stays inside the track's frame; it has
        // no disabled look.
        WnUI.bevelRaised(g, x + 1, y + 1, w - 2, h - 2, fill);
        WnUI.stroke(g, x + 1, y + 1, w - 2, h - 2, 0xFF3A4453);
    }

    @Override
    public void drawTextBox(GuiGraphics g, int x, int y, int w, int h) {
        WnUI.panelSunken(g, x, y, w, h);
    }

    /** Radiobutton/checkbox background panel — sunken frame. */
    @Override
    public void drawCheckboxBackground(GuiGraphics g, int x, int y, int w, int h, boolean radioButton) {
        WnUI.panelSunken(g, x, y, w, h);
    }

    /** Radiobutton/checkbox when SELECTED — raised bevel with an accent stroke. */
    @Override
    public void drawCheckbox(GuiGraphics g, int x, int y, int w, int h, WidgetType t, boolean selected, boolean radioButton) {
        // Nothing is drawn when unselected, leaving only the sunken frame from
        // drawCheckboxBackground.
        if (selected) {
            WnUI.bevelRaised(g, x, y, w, h, 0xFF3B72C9);
            WnUI.stroke(g, x, y, w, h, 0xFF84B1F0);
        }
    }

    /** Tab bar: unselected = raised navy bevel; selected = panel fill + faint highlight top line. */
    @Override
    public void drawHorizontalTab(GuiGraphics g, int x, int y, int w, int h, boolean selected) {
        if (selected) {
            WnUI.fill(g, x, y, w, h, 0xFF14181F);
            g.fill(x, y, x + w, y + 1, 0x1AFFFFFF); // subtle highlight line on top of active tab
            // Only the side edges are stroked so the tab appears "open" against the panel below.
            WnUI.stroke(g, x, y, 1, h, 0xFF2E3744);
            WnUI.stroke(g, x + w - 1, y, 1, h, 0xFF2E3744);
        } else {
            // Unselected tabs use a navy a little lighter than the panel so the selected tab reads
            // as part of it.
            WnUI.bevelRaised(g, x, y, w, h, 0xFF191E26);
            WnUI.stroke(g, x, y, w, h, 0xFF2E3744);
        }
    }

    /** Right-click / context menu background. */
    @Override
    public void drawContextMenuBackground(GuiGraphics g, int x, int y, int w, int h) {
        WnUI.panel(g, x, y, w, h);
        // A lighter stroke over the panel separates the menu from whatever lies beneath.
        WnUI.stroke(g, x, y, w, h, 0xFF4D5867);
    }
}
