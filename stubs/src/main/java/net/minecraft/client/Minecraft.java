// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.client;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;

/**
 * The game client: one window (1280x720 pixels, GUI scale 2), the local player and its level, the
 * open screen, and the HUD. The host drives it: {@link #joinWorld}, {@link #tick()}, the input
 * methods ({@link #click}, {@link #type}, {@link #press}, {@link #scroll}, {@link #pressKey}) and
 * {@link #renderFrame()}.
 */
public class Minecraft {
    private static Minecraft instance;

    public Screen screen;
    public LocalPlayer player;
    public ClientLevel level;
    public final Font font = new Font();
    public final Options options = new Options();
    private final Window window = new Window(1280, 720, 2);
    private final ResourceManager resourceManager = ResourceManager.fromClassLoader(Minecraft.class.getClassLoader());
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final EntityRenderer<AbstractClientPlayer> playerRenderer = new EntityRenderer<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread gameThread = Thread.currentThread();
    private final List<Component> chat = new ArrayList<>();
    private User user = new User("Player");
    private Component overlayMessage;
    private int overlayTime;
    private List<GuiGraphics.DrawnText> lastFrameTexts = List.of();
    private int mouseX = -1;
    private int mouseY = -1;
    /** Hears the messages the client itself shows its player (text, action bar?); the host prints them. */
    public BiConsumer<Component, Boolean> messageListener;

    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public Window getWindow() {
        return window;
    }

    public User getUser() {
        return user;
    }

    public ClientPacketListener getConnection() {
        return player == null ? null : player.connection;
    }

    /**
     * Signs in as the given player and enters the world; the player's commands go to commandSink.
     */
    public LocalPlayer joinWorld(GameProfile profile, ResourceKey<Level> dimension, Consumer<String> commandSink) {
        user = new User(profile.getName());
        level = new ClientLevel(dimension);
        player = new LocalPlayer(this, level, profile, new ClientPacketListener(commandSink, RegistryAccess.EMPTY));
        return player;
    }

    /** Leaves the world: the screen closes, player and level are gone. */
    public void disconnect() {
        setScreen(null);
        ClientPlayerEvent.CLIENT_PLAYER_QUIT.invoker().quit(player);
        player = null;
        level = null;
        chat.clear();
        overlayMessage = null;
    }

    /** Moves the local player, into a fresh level when the dimension changes. */
    public void setPlayerPosition(ResourceKey<Level> dimension, double x, double y, double z) {
        if (player == null) return;
        if (!level.dimension().equals(dimension)) {
            level = new ClientLevel(dimension);
            player = new LocalPlayer(this, level, player.getGameProfile(), player.connection);
        }
        player.setPos(x, y, z);
    }

    /** Runs the task now on the game thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread) task.run();
        else tasks.add(task);
    }

    /** Closes the old screen ({@link Screen#removed()}) and shows the new one ({@code init}). */
    public void setScreen(Screen newScreen) {
        Screen old = screen;
        screen = newScreen;
        if (old != null && old != newScreen) old.removed();
        if (newScreen != null) newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** One client tick: queued tasks, the screen, the level's particles, then the tick listeners. */
    public void tick() {
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
        if (screen != null) screen.tick();
        if (level != null) level.tick();
        if (overlayTime > 0 && --overlayTime == 0) overlayMessage = null;
        ClientTickEvent.CLIENT_POST.invoker().tick(this);
    }

    /** Shows a message in the frame: in chat, or on the action bar for a few seconds. */
    public void showMessage(Component message, boolean actionBar) {
        if (actionBar) {
            overlayMessage = message;
            overlayTime = 60;
        } else {
            chat.add(message);
            if (chat.size() > 10) chat.remove(0);
        }
    }

    /** The action bar text now showing, if any. */
    public Component overlayMessage() {
        return overlayMessage;
    }

    // ---- input from the host (GUI coordinates) ----

    public boolean click(double x, double y, int button) {
        mouseX = (int) x;
        mouseY = (int) y;
        if (screen == null) return false;
        Screen target = screen;
        boolean handled = target.mouseClicked(x, y, button);
        target.mouseReleased(x, y, button);
        return handled;
    }

    public boolean scroll(double x, double y, double amount) {
        mouseX = (int) x;
        mouseY = (int) y;
        return screen != null && screen.mouseScrolled(x, y, 0, amount);
    }

    /** Types the characters into the open screen. */
    public void type(String text) {
        for (char c : text.toCharArray()) if (screen != null) screen.charTyped(c, 0);
    }

    /** A key press (key code and modifier bits): to the open screen, else to the mappings bound to it. */
    public boolean press(int keyCode, int modifiers) {
        if (screen != null) return screen.keyPressed(keyCode, 0, modifiers);
        if (keyCode == 290) options.hideGui = !options.hideGui; // F1 hides the HUD, as the game's keyboard handler does
        boolean any = false;
        for (KeyMapping k : options.keyMappings) {
            if (k.getKey() == keyCode) {
                k.click();
                any = true;
            }
        }
        return any;
    }

    /** Presses the key of the registered key mapping with this name (see {@link #press}); false if there is none. */
    public boolean pressKey(String mappingName) {
        for (KeyMapping k : options.keyMappings) {
            if (k.getName().equals(mappingName)) {
                press(k.getKey(), 0);
                return true;
            }
        }
        return false;
    }

    // ---- the frame ----

    /** Draws one frame: the world seen from above, the HUD, the action bar and chat, then the screen. */
    public BufferedImage renderFrame() {
        BufferedImage img = new BufferedImage(window.getWidth(), window.getHeight(), BufferedImage.TYPE_INT_ARGB);
        GuiGraphics g = new GuiGraphics(img, window.getGuiScale());
        int w = window.getGuiScaledWidth(), h = window.getGuiScaledHeight();
        renderWorld(g, w, h);
        if (player != null) ClientGuiEvent.RENDER_HUD.invoker().renderHud(g, DeltaTracker.ONE);
        if (!options.hideGui && player != null) {
            if (overlayMessage != null) g.drawCenteredString(font, overlayMessage, w / 2, h - 48, 0xFFFFFF);
            List<FormattedCharSequence> lines = new ArrayList<>();
            for (Component message : chat) lines.addAll(font.split(message, 316));
            int y = h - 12 - lines.size() * font.lineHeight;
            for (FormattedCharSequence line : lines) {
                g.fill(2, y - 1, 322, y + font.lineHeight - 1, 0x80000000);
                g.drawString(font, line, 4, y, 0xFFFFFF);
                y += font.lineHeight;
            }
        }
        if (screen != null) screen.render(g, mouseX, mouseY, 0f);
        lastFrameTexts = g.texts();
        return img;
    }

    /** The texts of the last frame drawn, where they were drawn. */
    public List<GuiGraphics.DrawnText> lastFrameTexts() {
        return lastFrameTexts;
    }

    /** Ground around the player from above, 4 units a block: chunk lines, particles, the players. */
    private void renderWorld(GuiGraphics g, int w, int h) {
        g.fill(0, 0, w, h, 0xFF4A6B32);
        if (player == null || level == null) return;
        final int scale = 4;
        double px = player.getX(), pz = player.getZ();
        int cx = w / 2, cy = h / 2;
        int firstChunkX = (int) Math.floor((px - cx / (double) scale) / 16);
        int firstChunkZ = (int) Math.floor((pz - cy / (double) scale) / 16);
        for (int c = firstChunkX; c * 16 <= px + cx / (double) scale; c++) {
            int sx = cx + (int) Math.round((c * 16 - px) * scale);
            g.fill(sx, 0, sx + 1, h, 0x40000000);
        }
        for (int c = firstChunkZ; c * 16 <= pz + cy / (double) scale; c++) {
            int sy = cy + (int) Math.round((c * 16 - pz) * scale);
            g.fill(0, sy, w, sy + 1, 0x40000000);
        }
        for (ClientLevel.Particle p : level.particles()) {
            int color = 0xFFFFFFFF;
            if (p.options() instanceof DustParticleOptions d) {
                color = 0xFF000000 | Math.round(d.getColor().x() * 255) << 16
                        | Math.round(d.getColor().y() * 255) << 8 | Math.round(d.getColor().z() * 255);
            }
            int sx = cx + (int) Math.round((p.x() - px) * scale), sy = cy + (int) Math.round((p.z() - pz) * scale);
            g.fill(sx - 1, sy - 1, sx + 2, sy + 2, color);
        }
        for (AbstractClientPlayer other : level.players()) {
            playerRenderer.render(other, g, cx + (int) Math.round((other.getX() - px) * scale),
                    cy + (int) Math.round((other.getZ() - pz) * scale));
        }
        g.fill(cx - 2, cy - 2, cx + 3, cy + 3, 0xFFFFFFFF);
        g.drawCenteredString(font, player.getName().getString(), cx, cy - 12, 0xFFFFFF);
        String where = String.format("%s  %.1f / %.1f / %.1f", level.dimension().location(), px, player.getY(), pz);
        g.drawString(font, where, w - font.width(where) - 4, h - 12, 0xE0E0E0);
    }
}
