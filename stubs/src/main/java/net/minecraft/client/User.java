// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client;

import java.util.UUID;

/** The signed-in account of the client. */
public class User {
    private final String name;
    private final UUID profileId;

    public User(String name, UUID profileId) {
        this.name = name;
        this.profileId = profileId;
    }

    public String getName() { return name; }

    public UUID getProfileId() { return profileId; }
}
