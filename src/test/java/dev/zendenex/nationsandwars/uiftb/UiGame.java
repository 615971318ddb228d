package dev.zendenex.nationsandwars.uiftb;

import com.mojang.authlib.GameProfile;

import dev.architectury.networking.NetworkManager;
import dev.ftb.mods.ftbchunks.FTBChunks;
import dev.ftb.mods.ftbchunks.client.FTBChunksClient;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.FTBTeams;
import dev.zendenex.nationsandwars.WarringNations;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.registries.RegisterEvent;

import standin.MixinClassLoader;

/**
 * The started game with the mod's mixins applied and the first player to join as the local client,
 * for the teams-screen and map tests. {@link #run} calls a static test body inside a fresh loader
 * that applies the mixins, as the launcher does; the body drives the client by what it shows.
 */
final class UiGame {
    final MinecraftServer server;
    final Minecraft mc = Minecraft.getInstance();
    private BufferedImage frame;

    private UiGame(MinecraftServer server) {
        this.server = server;
    }

    static void run(Class<?> owner, String method, Path world) throws Throwable {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(Path.of(entry).toUri().toURL());
        }
        MixinClassLoader loader = new MixinClassLoader(urls.toArray(new URL[0]));
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.MixinStart", true, loader).getMethod("start").invoke(null);
            Method body = Class.forName(owner.getName(), true, loader).getMethod(method, Path.class);
            body.setAccessible(true);
            body.invoke(null, world);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** Constructs the mod on the client side and starts the server and the claims mod's minimap. */
    static UiGame start(Path world) {
        FMLEnvironment.dist = Dist.CLIENT;
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(WarringNations.MOD_ID);
        new WarringNations(modBus, container);
        RegisterEvent.postAll(modBus);
        container.loadServerConfigs(world);
        MinecraftServer server = new MinecraftServer(world);
        FTBTeams.init(server);
        FTBChunks.init(server);
        server.start();
        FTBChunksClient.init();
        return new UiGame(server);
    }

    /** The player logs in; the first one is the local client. */
    ServerPlayer join(String name) {
        if (mc.player == null) {
            GameProfile profile = new GameProfile(net.minecraft.server.players.PlayerList.offlineId(name), name);
            NetworkManager.setLocalClient(profile.getId());
            NetworkManager.setClientContext(() -> mc.player, mc::execute);
            mc.joinWorld(profile, server.overworld().dimension(), command -> server.getCommands()
                    .performPrefixedCommand(server.getPlayerList().getPlayerByName(name).createCommandSourceStack(), command));
        }
        ServerPlayer player = server.getPlayerList().placeNewPlayer(name);
        if (player.getUUID().equals(mc.player.getUUID())) {
            mc.setPlayerPosition(player.level().dimension(), player.getX(), player.getY(), player.getZ());
        }
        return player;
    }

    /** Runs the command as the player and returns the lines the player received meanwhile. */
    String run(ServerPlayer player, String command) {
        int before = player.recentMessages().size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return String.join("\n", player.recentMessages().subList(before, player.recentMessages().size()));
    }

    /** Whether the player was shown a line containing the text. */
    static boolean heard(ServerPlayer player, String text) {
        return player.recentMessages().stream().anyMatch(m -> m.contains(text));
    }

    void console(String command) {
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
    }

    /** A nation led by the player, approved by staff. */
    void found(ServerPlayer leader, String nation) {
        run(leader, "/nation create " + nation);
        console("/wn admin nation approve " + leader.getGameProfile().getName());
    }

    void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tickServer();
            mc.tick();
        }
    }

    void tp(ServerPlayer player, double x, double z) {
        player.teleportTo(server.overworld(), x, 64, z, 0, 0);
        if (player.getUUID().equals(mc.player.getUUID())) mc.setPlayerPosition(player.level().dimension(), x, 64, z);
    }

    /** The library screen shown, or null. */
    BaseScreen gui() {
        return mc.screen instanceof ScreenWrapper w ? w.getGui() : null;
    }

    /** The class name of what is shown: the library screen inside a wrapper, else the game screen. */
    String screen() {
        Object shown = gui() != null ? gui() : mc.screen;
        return shown == null ? "none" : shown.getClass().getSimpleName();
    }

    List<String> texts() {
        frame = mc.renderFrame();
        return mc.lastFrameTexts().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** Clicks the middle of the last place the text is drawn. */
    void click(String text) {
        frame = mc.renderFrame();
        GuiGraphics.DrawnText t = mc.lastFrameTexts().stream().filter(d -> d.text().equals(text)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("not on screen: " + text + " in " + texts()));
        mc.click(t.centerX(), t.centerY(), 0);
    }

    /** Clicks the middle of the screen's button with this title (icon buttons show no text). */
    void clickButton(String title) {
        Widget b = button(title);
        mc.click(b.getX() + b.width / 2.0, b.getY() + b.height / 2.0, 0);
    }

    Widget button(String title) {
        Widget b = find(gui(), title);
        if (b == null) throw new AssertionError("no button " + title);
        return b;
    }

    private static Widget find(Panel panel, String title) {
        for (Widget w : panel.getWidgets()) {
            if (w instanceof Button b && b.getTitle().getString().equals(title)) return w;
            if (w instanceof Panel p && find(p, title) != null) return find(p, title);
        }
        return null;
    }

    /** Moves the mouse there and draws a frame. */
    void hover(int x, int y) {
        mc.scroll(x, y, 0);
        frame = mc.renderFrame();
    }

    /** The ARGB colour of the last frame at a GUI point. */
    int pixel(int x, int y) {
        int scale = frame.getWidth() / mc.getWindow().getGuiScaledWidth();
        return frame.getRGB(x * scale + scale / 2, y * scale + scale / 2);
    }

    /** Whether the last frame shows this exact colour inside the drawn text. */
    boolean shows(int argb, GuiGraphics.DrawnText t) {
        return shows(argb, t.x(), t.y(), t.width(), 9);
    }

    /** Whether the last frame shows this exact colour anywhere in the GUI rectangle. */
    boolean shows(int argb, int x, int y, int w, int h) {
        int scale = frame.getWidth() / mc.getWindow().getGuiScaledWidth();
        for (int px = x * scale; px < (x + w) * scale; px++) {
            for (int py = y * scale; py < (y + h) * scale; py++) {
                if (frame.getRGB(px, py) == argb) return true;
            }
        }
        return false;
    }
}
