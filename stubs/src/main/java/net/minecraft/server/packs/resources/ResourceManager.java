// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.server.packs.resources;

import net.minecraft.resources.ResourceLocation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Optional;

public interface ResourceManager {
    Optional<Resource> getResource(ResourceLocation id);

    /** Resources read from {@code assets/<namespace>/<path>} on the class path of the loader. */
    static ResourceManager fromClassLoader(ClassLoader loader) {
        return id -> {
            URL url = loader.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
            if (url == null) return Optional.empty();
            return Optional.of(new Resource(() -> {
                InputStream in = url.openStream();
                if (in == null) throw new IOException("Missing resource " + id);
                return in;
            }));
        };
    }
}
