// Stand-in for the mod loader's Mixin start (not served here), written from this mod's calls.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Runs inside the {@link MixinClassLoader} before any game class is loaded: starts Mixin, adds the
 * mixin configs named by every {@code META-INF/neoforge.mods.toml} on the class path, moves to the
 * default phase and hands the transformer to the loader.
 */
public final class MixinStart {
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*\"([^\"]+)\"");

    private MixinStart() {
    }

    @SuppressWarnings("unchecked")
    public static void start() throws IOException, ReflectiveOperationException {
        ClassLoader loader = MixinStart.class.getClassLoader();
        MixinBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                boolean inMixins = false;
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.trim().startsWith("[")) {
                        inMixins = line.trim().equals("[[mixins]]");
                    }
                    Matcher m = CONFIG.matcher(line);
                    if (inMixins && m.find()) {
                        Mixins.addConfiguration(m.group(1));
                    }
                }
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        BiFunction<String, byte[], byte[]> transform =
                (name, bytes) -> StandinMixinService.transformer.transformClassBytes(name, name, bytes);
        ((Consumer<BiFunction<String, byte[], byte[]>>) loader).accept(transform);
    }
}
