// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.ui.input;

/** A mouse button by its game id (0 left, 1 right). */
public final class MouseButton {
    public static final MouseButton LEFT = new MouseButton(0);
    public static final MouseButton RIGHT = new MouseButton(1);

    public final int id;

    private MouseButton(int id) {
        this.id = id;
    }

    public static MouseButton get(int id) {
        return switch (id) {
            case 0 -> LEFT;
            case 1 -> RIGHT;
            default -> new MouseButton(id);
        };
    }

    public boolean isLeft() {
        return id == 0;
    }
}
