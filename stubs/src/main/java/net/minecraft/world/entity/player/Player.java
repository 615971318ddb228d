// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return gameProfile; }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    /** Chat (false) or action bar (true); the server and client players show it. */
    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public boolean hasPermissions(int level) {
        return false;
    }
}
