// Stand-in for NeoForge (not served here), written from this mod's calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP
    }

    private final Type type;
    private final IConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, IConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(java.util.Locale.ROOT) + ".toml";
    }

    public Type getType() { return type; }
    public String getFileName() { return fileName; }

    /** Server configs live under {@code <world>/serverconfig}. */
    public void load(Path worldDir) {
        spec.load(worldDir.resolve("serverconfig").resolve(fileName));
    }
}
