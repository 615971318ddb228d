// Stand-in for FTB Library (not served here), written from this mod's calls.
package dev.ftb.mods.ftblibrary.icon;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.gui.GuiGraphics;

/** A player's head: hair and skin tones picked from the profile, with eyes. */
public class FaceIcon extends Icon {
    private final GameProfile profile;

    private FaceIcon(GameProfile profile) {
        this.profile = profile;
    }

    public static FaceIcon getFace(GameProfile profile) {
        return new FaceIcon(profile);
    }

    @Override
    public void draw(GuiGraphics graphics, int x, int y, int w, int h) {
        // Draws flat fills seeded by the profile id's hash, or the name's hash when the id is
        // null, where FTB Library draws the player's skin face.
        int seed = profile.getId() != null ? profile.getId().hashCode() : profile.getName().hashCode();
        int hair = 0xFF000000 | ((seed & 0x7F7F7F) + 0x101010);
        int skin = 0xFFE0AC69 - ((seed >>> 24) & 0x3) * 0x201810;
        graphics.fill(x, y, x + w, y + h, skin);
        graphics.fill(x, y, x + w, y + h * 3 / 8, hair);
        int eyeY = y + h / 2;
        int eye = Math.max(1, w / 8);
        graphics.fill(x + w / 8, eyeY, x + w / 8 + eye, eyeY + eye, 0xFFFFFFFF);
        graphics.fill(x + w / 8 + eye, eyeY, x + w / 8 + 2 * eye, eyeY + eye, 0xFF3B2A7A);
        graphics.fill(x + w - w / 8 - 2 * eye, eyeY, x + w - w / 8 - eye, eyeY + eye, 0xFF3B2A7A);
        graphics.fill(x + w - w / 8 - eye, eyeY, x + w - w / 8, eyeY + eye, 0xFFFFFFFF);
    }
}
