// Stand-in for NeoForge (not served here), written from this mod's calls.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    /** Reads the file, writing it with the defaults when absent. */
    void load(Path file);
}
