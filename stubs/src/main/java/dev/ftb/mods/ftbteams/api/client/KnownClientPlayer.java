// Stand-in for FTB Teams (not served here), written from this mod's calls.
package dev.ftb.mods.ftbteams.api.client;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/** A player the client knows of: id, name, whether online, and the team they are in. */
public record KnownClientPlayer(UUID id, String name, boolean online, UUID teamId) {
    public GameProfile profile() {
        return new GameProfile(id, name);
    }
}
