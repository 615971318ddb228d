// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client;

/** A named action bound to a key; each press is counted until {@link #consumeClick()} takes it. */
public class KeyMapping {
    private final String name;
    private final int key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this.name = name;
        this.key = keyCode;
    }

    public String getName() { return name; }

    public int getKey() { return key; }

    /** One press of the bound key. */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
