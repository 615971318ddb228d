/*
 * Saves the player name cache as a list under "names", with one entry holding id, name and
 * last-seen time, encoded through a Mojang `Codec`. `load` clears the cache, decodes the list and
 * restores each entry, while `writeNbt` turns the cache's entries into `SerialName` records and
 * encodes them.
 */
package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.nation.PlayerNameCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PlayerNameSavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(PlayerNameSavedData.class);
    public static final String ID = "wn_player_names";

    /**
     * Flattened form of one cache entry, with the player UUID held as a string.
     */
    private record SerialName(String playerId, String name, long lastSeen) {}

    /**
     * "id" and "name" are required, while a missing "lastSeen" decodes as 0.
     */
    private static final Codec<SerialName> NAME_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("id").forGetter(SerialName::playerId),
            Codec.STRING.fieldOf("name").forGetter(SerialName::name),
            Codec.LONG.optionalFieldOf("lastSeen", 0L).forGetter(SerialName::lastSeen))
            .apply(i, SerialName::new));

    private final PlayerNameCache cache;

    public PlayerNameSavedData(PlayerNameCache cache) { this.cache = cache; }

    public static PlayerNameSavedData load(CompoundTag tag, PlayerNameCache cache) {
        cache.clear();
        if (tag.contains("names")) {
            // `resultOrPartial` logs the decode error and hands on any partial list the codec
            // produced; with no result nothing is restored and the cache stays empty.
            NAME_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("names"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode player names: {}", e))
                    .ifPresent(list -> {
                        for (SerialName sn : list) {
                            try {
                                // A malformed id string throws here, which skips only that entry.
                                cache.restore(UUID.fromString(sn.playerId()), sn.name(), sn.lastSeen());
                            } catch (Exception e) {
                                LOGGER.error("Failed to load player-name entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new PlayerNameSavedData(cache);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialName> list = new ArrayList<>();
        for (Map.Entry<UUID, PlayerNameCache.Entry> e : cache.entries().entrySet()) {
            list.add(new SerialName(e.getKey().toString(), e.getValue().name(), e.getValue().lastSeen()));
        }
        // If encoding yields no result, "names" is not written and the returned tag lacks it.
        NAME_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode player names: {}", e))
                .ifPresent(encoded -> tag.put("names", encoded));
        return tag;
    }
}
