/*
 * Saves and restores the JoinRequestStore's map from nation to the set of players asking to join,
 * stored under "requests". The map is flattened into one (nation, player) pair per request. For
 * example, a nation with three pending players writes three entries, and on load three restore
 * calls rebuild its set. load clears the store first and skips malformed entries one at a time,
 * and writeNbt walks store.snapshot().
 */
package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.nation.JoinRequestStore;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists outstanding join-requests (nation -> pending players). Raw NBT handled only through
 * codecs.
 *
 * <p>Restored via {@link JoinRequestStore#restore(NationId, java.util.UUID)}; on save walks
 * {@link JoinRequestStore#snapshot()}'s nation-to-players map.
 */
public final class JoinRequestSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(JoinRequestSavedData.class);
    public static final String ID = "wn_join_requests";

    /**
     * One record per single join request, with the nation and player ids kept as UUID strings.
     */
    private record Serial(String nation, String player) {}

    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("nation").forGetter(Serial::nation),
            Codec.STRING.fieldOf("player").forGetter(Serial::player)
    ).apply(i, Serial::new));

    private final JoinRequestStore store;

    public JoinRequestSavedData(JoinRequestStore store) {
        this.store = store;
    }

    public static JoinRequestSavedData load(CompoundTag tag, JoinRequestStore store) {
        // Clearing first makes the loaded requests replace, rather than add to, those already in
        // memory.
        store.clear();
        if (tag.contains("requests")) {
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("requests"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode join requests: {}", e))
                    .ifPresent(list -> {
                        for (Serial s : list) {
                            // A malformed UUID in either field throws here. Only that request is
                            // skipped and logged as a warning.
                            try {
                                store.restore(
                                        NationId.of(UUID.fromString(s.nation())),
                                        UUID.fromString(s.player())
                                );
                            } catch (Exception e) {
                                LOGGER.warn("Skipping malformed join-request entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new JoinRequestSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        // A nation with an empty player set writes no entries, so it is absent from the store
        // after reload.
        for (Map.Entry<NationId, Set<UUID>> e : store.snapshot().entrySet()) {
            for (UUID player : e.getValue()) {
                list.add(new Serial(e.getKey().toString(), player.toString()));
            }
        }
        // If encoding yields no result, "requests" is not written and the next load starts with no
        // join requests.
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode join requests: {}", e))
                .ifPresent(encoded -> tag.put("requests", encoded));
        return tag;
    }
}
