// Stand-in for the game's launcher (not served here), written from this mod's calls.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in game: {@code Launch [mod class] [world folder]}, then reads console lines from
 * standard input. Everything runs inside a {@link MixinClassLoader}, which applies the mixins the
 * mods name in their {@code META-INF/neoforge.mods.toml}.
 */
public final class Launch {
    public static final String MOD_CLASS = "dev.zendenex.nationsandwars.WarringNations";

    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        String modClass = args.length > 0 ? args[0] : MOD_CLASS;
        String world = args.length > 1 ? args[1] : "run/world";
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        start(modClass, Path.of(world), in, System.out);
    }

    /**
     * Runs the console lines on the world folder in a freshly started game (in this process, with the
     * mixins applied) and returns everything it printed.
     */
    public static String run(List<String> lines, Path world) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            start(MOD_CLASS, world, new BufferedReader(new StringReader(String.join("\n", lines))), out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void start(String modClass, Path world, BufferedReader in, PrintStream out) {
        ClassLoader loader = gameLoader();
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.Console", true, loader)
                    .getMethod("run", String.class, Path.class, BufferedReader.class, PrintStream.class)
                    .invoke(null, modClass, world, in, out);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            thread.setContextClassLoader(previous);
        }
    }

    /** A new class loader over this class path, with the Mixin library started inside it. */
    static ClassLoader gameLoader() {
        MixinClassLoader loader = new MixinClassLoader(classPath());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.MixinStart", true, loader).getMethod("start").invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            thread.setContextClassLoader(previous);
        }
        return loader;
    }

    private static URL[] classPath() {
        if (Launch.class.getClassLoader() instanceof URLClassLoader urls) {
            return urls.getURLs();
        }
        List<URL> list = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            try {
                list.add(Path.of(entry).toUri().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return list.toArray(new URL[0]);
    }
}
