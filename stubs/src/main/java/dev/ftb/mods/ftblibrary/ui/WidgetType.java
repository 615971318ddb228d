// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

public enum WidgetType {
    NORMAL, MOUSE_OVER, DISABLED;

    public static WidgetType mouseOver(boolean over) {
        return over ? MOUSE_OVER : NORMAL;
    }
}
