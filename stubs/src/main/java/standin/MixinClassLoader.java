// Stand-in for the mod loader's transforming class loader (not served here), written from this mod's calls.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * Defines every class of the class path itself, so that each one is loaded once, inside this loader.
 * The Mixin library's own classes (and the libraries it reads) come straight from their jars; all
 * others pass through the Mixin transformer once the game inside hands it over with {@link #accept}.
 */
public final class MixinClassLoader extends URLClassLoader implements Consumer<BiFunction<String, byte[], byte[]>> {
    static {
        registerAsParallelCapable();
    }

    private volatile BiFunction<String, byte[], byte[]> transformer;

    public MixinClassLoader(URL[] classPath) {
        super("standin", classPath, ClassLoader.getPlatformClassLoader());
    }

    @Override
    public void accept(BiFunction<String, byte[], byte[]> transformer) {
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = findResource(name.replace('.', '/') + ".class");
                if (url == null) {
                    return super.loadClass(name, resolve);
                }
                if (name.startsWith("org.spongepowered.") || name.startsWith("org.objectweb.")
                        || name.startsWith("com.google.")) {
                    c = findClass(name);
                } else {
                    byte[] bytes;
                    try (InputStream in = url.openStream()) {
                        bytes = in.readAllBytes();
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    BiFunction<String, byte[], byte[]> t = transformer;
                    if (t != null) {
                        bytes = t.apply(name, bytes);
                    }
                    c = defineClass(name, bytes, 0, bytes.length);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }
}
