package dev.zendenex.nationsandwars.save;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Vanilla-side implementation of {@link WnSavedDataIO}.
 * <p>Each {@link WnPersistable} is wrapped in a thin {@link SavedData} subclass that
 * delegates writing to the persistable's own {@code writeNbt}; loading goes through the
 * supplied load function.
 */
public final class WnSavedDataIOImpl implements WnSavedDataIO.Provider {

    /** Trivial wrapper — the live state lives on the persistable. */
    private static final class Wrapper extends SavedData {
        private final WnPersistable holder;
        /**
         * Saves always write from this same persistable, so changes to it reach disk only after
         * setDirty is called on this wrapper.
         */
        Wrapper(WnPersistable holder) { this.holder = holder; }

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            // Writes into the tag vanilla passes in; the registries lookup is not used.
            return holder.writeNbt(tag);
        }
    }

    @Override
    public <T extends WnPersistable> SavedData computeIfAbsent(
            ServerLevel level,
            String savedDataId,
            Supplier<T> empty,
            Function<CompoundTag, T> load
    ) {
        // The null data-fix type means stored tags are handed to load as they are, with no vanilla
        // data-fixer upgrade.
        SavedData.Factory<Wrapper> factory = new SavedData.Factory<>(
                () -> new Wrapper(empty.get()),
                (tag, registries) -> new Wrapper(load.apply(tag)),
                null
        );
        // Storage is per level and caches by id. The factory runs only on the first lookup of an
        // id in a level; later calls return the cached wrapper and ignore empty and load.
        return level.getDataStorage().computeIfAbsent(factory, savedDataId);
    }

    /** Installs this implementation as the {@link WnSavedDataIO} provider. */
    public static void install() {
        WnSavedDataIO.install(new WnSavedDataIOImpl());
    }
}
