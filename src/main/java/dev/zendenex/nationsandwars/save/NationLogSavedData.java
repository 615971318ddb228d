/*
 * Saves and restores the NationLogStore's per-nation log as one flat "entries" list. Each entry
 * carries a nation UUID string, a long timestamp under "t" and a message under "m". writeNbt walks
 * store.nations() and, for each nation, store.all(nation), so entries are grouped by nation in the
 * order the store returns them. load clears the store and hands each decoded entry to
 * store.restore in that same order, which rebuilds each nation's log.
 */
package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.nation.NationLogEntry;
import dev.zendenex.nationsandwars.nation.NationLogStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The per-nation activity log. Each {@link NationLogEntry} is stored with its
 * nation id, timestamp ({@code t}) and message ({@code m}).
 *
 * <p>Restoration goes through {@link NationLogStore#restore}.
 */
public final class NationLogSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(NationLogSavedData.class);
    public static final String ID = "wn_nation_log";

    /**
     * Only the nation id, timestamp and message are kept, so a NationLogEntry is rebuilt from the
     * timestamp and message alone.
     */
    private record Serial(String nation, long timestamp, String message) {}

    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("nation").forGetter(Serial::nation),
            Codec.LONG.fieldOf("t").forGetter(Serial::timestamp),
            Codec.STRING.fieldOf("m").forGetter(Serial::message)
    ).apply(i, Serial::new));

    private final NationLogStore store;

    public NationLogSavedData(NationLogStore store) {
        this.store = store;
    }

    public static NationLogSavedData load(CompoundTag tag, NationLogStore store) {
        // Clearing first makes the saved log replace the in-memory log rather than append to it.
        store.clear();
        if (tag.contains("entries")) {
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("entries"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode nation log: {}", e))
                    .ifPresent(list -> {
                        for (Serial s : list) {
                            // A malformed nation UUID skips and logs only that entry, and the
                            // remaining log lines still load.
                            try {
                                store.restore(
                                        NationId.of(UUID.fromString(s.nation())),
                                        new NationLogEntry(s.timestamp(), s.message())
                                );
                            } catch (Exception e) {
                                LOGGER.warn("Skipping malformed nation-log entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new NationLogSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        for (NationId nation : store.nations()) {
            // The id is written from value(), and load parses it back with UUID.fromString, so the
            // two must stay in the same form.
            String nid = nation.value().toString();
            for (NationLogEntry entry : store.all(nation)) {
                list.add(new Serial(nid, entry.timestamp(), entry.message()));
            }
        }
        // If encoding fails with no partial result, "entries" is not written, and the log is empty
        // after the next load.
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode nation log: {}", e))
                .ifPresent(encoded -> tag.put("entries", encoded));
        return tag;
    }
}
