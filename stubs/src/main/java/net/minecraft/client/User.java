// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client;

/** The signed-in account of the client. */
public class User {
    private final String name;

    public User(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
