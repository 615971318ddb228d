// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui.input;

/** A key press as the game reports it. */
public final class Key {
    public final int keyCode;
    public final int scanCode;
    public final int modifiers;

    public Key(int keyCode, int scanCode, int modifiers) {
        this.keyCode = keyCode;
        this.scanCode = scanCode;
        this.modifiers = modifiers;
    }

    public boolean esc() {
        return keyCode == 256;
    }

    public boolean enter() {
        return keyCode == 257 || keyCode == 335;
    }

    public boolean backspace() {
        return keyCode == 259;
    }
}
