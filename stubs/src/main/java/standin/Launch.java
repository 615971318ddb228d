// Stand-in for the game's launcher (not served here), written from this mod's calls.
package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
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
        start(modClass, Path.of(world), in);
    }

    /**
     * Runs the console lines on the world folder in a freshly started game (in this process, with the
     * mixins applied) and returns everything it printed to standard output meanwhile.
     */
    public static String run(List<String> lines, Path world) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream previous = System.out;
        try (PrintStream out = new PrintStream(bytes, true, StandardCharsets.UTF_8)) {
            System.setOut(out);
            start(MOD_CLASS, world, new BufferedReader(new StringReader(String.join("\n", lines))));
        } finally {
            System.setOut(previous);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Builds the class loader, starts Mixin inside it, then the game (standin.Console) on the lines. */
    static void start(String modClass, Path world, BufferedReader in) {
        runWithMixins("standin.Console", "run", new Class<?>[] {String.class, Path.class, BufferedReader.class},
                modClass, world, in);
    }

    /**
     * Builds a {@link MixinClassLoader} over the class path, starts Mixin inside it and calls the
     * static method of the class as loaded there, so that everything it touches has the mixins applied.
     */
    public static void runWithMixins(String className, String method, Class<?>[] types, Object... args) {
        // The event bus logs through Log4j's API; its plain logger spares the console a missing-backend notice.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinClassLoader loader = new MixinClassLoader(classPath());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        thread.setContextClassLoader(loader);
        try {
            Class.forName("standin.MixinStart", true, loader).getMethod("start").invoke(null);
            Method body = Class.forName(className, true, loader).getMethod(method, types);
            body.setAccessible(true);
            body.invoke(null, args);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Error error) throw error;
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            thread.setContextClassLoader(previous);
        }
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
