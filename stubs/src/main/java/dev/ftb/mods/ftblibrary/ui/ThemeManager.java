// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui;

/** Holds the theme every library screen draws with. */
public class ThemeManager {
    public static final ThemeManager INSTANCE = new ThemeManager();

    private final Theme defaultTheme = new Theme();

    public Theme getActiveTheme() {
        return defaultTheme;
    }
}
