package dev.zendenex.nationsandwars;

import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Button;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.ScreenWrapper;
import dev.ftb.mods.ftblibrary.ui.Widget;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ParameterContext;
import org.junit.jupiter.api.extension.ParameterResolver;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

import standin.Console;
import standin.Launch;

/**
 * The game as the host starts it ({@link Console#start}), for tests: the first player to join is the
 * local client. A test method takes it as a parameter: {@link Started} starts it on a fresh world
 * folder, {@link StartedWithMixins} does so inside a fresh loader that applies the mod's mixins, as
 * the launcher does, and runs the test method there.
 */
public final class TestGame {
    public final Path world;
    public final Minecraft mc = Minecraft.getInstance();
    public MinecraftServer server;
    private Console host;
    private boolean running;
    private BufferedImage frame;

    private TestGame(Path world) {
        this.world = world;
        restart();
    }

    /** Stops the game if it runs (it saves) and starts it again on the same world. */
    public void restart() {
        stop();
        try {
            host = Console.start(Launch.MOD_CLASS, world);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server = host.server();
        running = true;
    }

    public void stop() {
        if (running) host.stop();
        running = false;
    }

    /** Starts the game on a fresh world folder for the test method, and stops it afterwards. */
    public static class Started implements ParameterResolver {
        @Override
        public boolean supportsParameter(ParameterContext parameter, ExtensionContext context) {
            return parameter.getParameter().getType() == TestGame.class;
        }

        @Override
        public Object resolveParameter(ParameterContext parameter, ExtensionContext context) {
            return context.getStore(ExtensionContext.Namespace.create(TestGame.class))
                    .getOrComputeIfAbsent("game", key -> new World(), World.class).game();
        }
    }

    /** Runs each test method that takes the game in a fresh loader that applies the mixins, with the game started there. */
    public static final class StartedWithMixins extends Started implements InvocationInterceptor {
        @Override
        public Object resolveParameter(ParameterContext parameter, ExtensionContext context) {
            return null;
        }

        @Override
        public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> test,
                                        ExtensionContext context) throws Throwable {
            if (!List.of(test.getExecutable().getParameterTypes()).equals(List.of(TestGame.class))) {
                invocation.proceed();
                return;
            }
            invocation.skip();
            World world = new World();
            try {
                Launch.runWithMixins(TestGame.class.getName(), "run", new Class<?>[] {String.class, String.class, Path.class},
                        test.getTargetClass().getName(), test.getExecutable().getName(), world.folder);
            } finally {
                world.close();
            }
        }
    }

    /** Inside the mixin loader: starts the game and runs the test method with it on a new instance. */
    public static void run(String testClass, String method, Path world) throws Throwable {
        Class<?> c = Class.forName(testClass, true, TestGame.class.getClassLoader());
        Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        Method body = c.getDeclaredMethod(method, TestGame.class);
        body.setAccessible(true);
        TestGame g = new TestGame(world);
        try {
            body.invoke(constructor.newInstance(), g);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            g.stop();
        }
    }

    /** A world folder of its own, deleted with the game's end. */
    private static final class World implements ExtensionContext.Store.CloseableResource {
        final Path folder;
        private TestGame game;

        World() {
            try {
                folder = Files.createTempDirectory("wn-world");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        TestGame game() {
            if (game == null) game = new TestGame(folder);
            return game;
        }

        @Override
        public void close() throws IOException {
            if (game != null) game.stop();
            try (Stream<Path> files = Files.walk(folder)) {
                for (Path p : files.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
            }
        }
    }

    public ServerPlayer join(String name) {
        return host.join(name);
    }

    public ServerPlayer player(String name) {
        return host.player(name);
    }

    public void leave(ServerPlayer player) {
        host.leave(player);
    }

    /** Runs the command as the player and returns the lines the player received meanwhile. */
    public String run(ServerPlayer player, String command) {
        int before = player.recentMessages().size();
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        return String.join("\n", player.recentMessages().subList(before, player.recentMessages().size()));
    }

    /** Runs the command as the console and returns the lines it printed. */
    public String console(String command) {
        int before = server.recentMessages().size();
        server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
        return String.join("\n", server.recentMessages().subList(before, server.recentMessages().size()));
    }

    /** The player asks for a nation and staff approve it. */
    public ServerPlayer found(ServerPlayer leader, String nation) {
        run(leader, "/nation create " + nation);
        console("/wn admin nation approve " + leader.getGameProfile().getName());
        return leader;
    }

    /** Whether the player was shown a line containing the text. */
    public static boolean heard(ServerPlayer player, String text) {
        return player.recentMessages().stream().anyMatch(m -> m.contains(text));
    }

    /** Server ticks, each followed by a client tick. */
    public void tick(int n) {
        host.tick(n);
    }

    public void tp(ServerPlayer player, double x, double z) {
        host.teleport(player, server.overworld(), x, 64, z);
    }

    // ---- the local client, by what it shows ----

    /** The library screen shown, or null. */
    public BaseScreen gui() {
        return mc.screen instanceof ScreenWrapper w ? w.getGui() : null;
    }

    /** The class name of what is shown: the library screen inside a wrapper, else the game screen. */
    public String screen() {
        Object shown = gui() != null ? gui() : mc.screen;
        return shown == null ? "none" : shown.getClass().getSimpleName();
    }

    /** The texts of a freshly drawn frame. */
    public List<String> texts() {
        frame = mc.renderFrame();
        return mc.lastFrameTexts().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    /** Clicks the middle of the last place the text is drawn. */
    public void click(String text) {
        frame = mc.renderFrame();
        GuiGraphics.DrawnText t = mc.lastFrameTexts().stream().filter(d -> d.text().equals(text)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("not on screen: " + text + " in " + texts()));
        mc.click(t.centerX(), t.centerY(), 0);
    }

    /** Clicks the middle of the screen's button with this title (icon buttons show no text). */
    public void clickButton(String title) {
        Widget b = button(title);
        mc.click(b.getX() + b.width / 2.0, b.getY() + b.height / 2.0, 0);
    }

    public Widget button(String title) {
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
    public void hover(int x, int y) {
        mc.scroll(x, y, 0);
        frame = mc.renderFrame();
    }

    /** The ARGB colour of the last frame at a GUI point. */
    public int pixel(int x, int y) {
        int scale = frame.getWidth() / mc.getWindow().getGuiScaledWidth();
        return frame.getRGB(x * scale + scale / 2, y * scale + scale / 2);
    }

    /** Whether the last frame shows this exact colour inside the drawn text. */
    public boolean shows(int argb, GuiGraphics.DrawnText t) {
        int scale = frame.getWidth() / mc.getWindow().getGuiScaledWidth();
        for (int px = t.x() * scale; px < (t.x() + t.width()) * scale; px++) {
            for (int py = t.y() * scale; py < (t.y() + 9) * scale; py++) {
                if (frame.getRGB(px, py) == argb) return true;
            }
        }
        return false;
    }
}
