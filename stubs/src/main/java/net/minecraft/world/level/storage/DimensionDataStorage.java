// Stand-in for Minecraft (not served here), written from this mod's calls.
package net.minecraft.world.level.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/** Each SavedData lives in {@code <dataFolder>/<id>.dat}: read on first ask, written when dirty at save. */
public class DimensionDataStorage {
    private final Path dataFolder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    private Path getDataFile(String id) {
        return dataFolder.resolve(id + ".dat");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String id) {
        T data = (T) cache.get(id);
        if (data == null) {
            Path file = getDataFile(id);
            if (Files.exists(file)) {
                try {
                    // The factory's data-fix type is ignored here, while Minecraft upgrades the
                    // loaded tag through its data fixer.
                    data = factory.deserializer().apply(NbtIo.readCompressed(file).getCompound("data"), registries);
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not read saved data " + file, e);
                }
            } else {
                data = factory.constructor().get();
            }
            cache.put(id, data);
        }
        return data;
    }

    public void save() {
        cache.forEach((id, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            // This stub writes no DataVersion beside the data tag, unlike Minecraft.
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                NbtIo.writeCompressed(root, getDataFile(id));
            } catch (IOException e) {
                throw new UncheckedIOException("Could not save data " + id, e);
            }
            data.setDirty(false);
        });
    }
}
