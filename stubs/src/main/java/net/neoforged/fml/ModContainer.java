// Stand-in for NeoForge (not served here), written from this mod's calls.
package net.neoforged.fml;

import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class ModContainer {
    private final String modId;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }

    /** Host: loads this mod's server configs from {@code <world>/serverconfig/<modid>-server.toml}. */
    public void loadServerConfigs(Path worldDir) {
        for (ModConfig c : configs) if (c.getType() == ModConfig.Type.SERVER) c.load(worldDir);
    }
}
