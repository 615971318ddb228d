package dev.zendenex.nationsandwars.save;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Pluggable persistence backend. The platform sets the provider once at startup;
 * domain services call into this via
 * {@link #computeIfAbsent(ServerLevel, String, java.util.function.Supplier, java.util.function.Function)}
 * during state construction.
 *
 * <p>There is no static default provider; {@link #install} must be called first.
 */
public final class WnSavedDataIO {

    /** Platform-supplied persistence provider. */
    public interface Provider {
        <T extends WnPersistable> net.minecraft.world.level.saveddata.SavedData computeIfAbsent(
                net.minecraft.server.level.ServerLevel level,
                String savedDataId,
                java.util.function.Supplier<T> empty,
                java.util.function.Function<CompoundTag, T> load
        );
    }

    /**
     * Null until install runs. Every computeIfAbsent call made before that throws.
     */
    private static Provider provider;

    private WnSavedDataIO() {}

    /** Hook the platform-side implementation in. Must be called once during mod init. */
    public static void install(Provider impl) {
        // A second call replaces the provider. Only later lookups use the new one.
        provider = impl;
    }

    /**
     * Load or create a {@link WnPersistable} via the installed provider. The returned
     * {@link net.minecraft.world.level.saveddata.SavedData} holds a reference to the {@code T}
     * instance; calling {@code setDirty()} on it picks up subsequent changes.
     *
     * @throws IllegalStateException if no provider has been installed yet
     */
    public static <T extends WnPersistable> net.minecraft.world.level.saveddata.SavedData computeIfAbsent(
            net.minecraft.server.level.ServerLevel level,
            String savedDataId,
            java.util.function.Supplier<T> empty,
            java.util.function.Function<CompoundTag, T> load
    ) {
        // Fails with a message naming the missing install call, rather than a bare
        // NullPointerException from the call below.
        if (provider == null) {
            throw new IllegalStateException(
                    "WnSavedDataIO provider not installed; call WnSavedDataIO.install(...) in the mod entrypoint");
        }
        // The provider decides whether empty or load builds the instance. The returned SavedData
        // must be kept to call setDirty on it.
        return provider.computeIfAbsent(level, savedDataId, empty, load);
    }
}
