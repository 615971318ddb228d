// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.config;

/** Told whether the player accepted or cancelled a config screen. */
@FunctionalInterface
public interface ConfigCallback {
    void save(boolean accepted);
}
