package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.claim.ClaimStore;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists every chunk claim. Raw {@link CompoundTag} keys for each claim entry
 * are handled exclusively through codecs.
 *
 * <p>Claims are keyed by dimension + chunk X/Z -> NationId. On load each entry
 * is replayed via {@link #load}; on write the full snapshot is re-encoded from
 * {@code ClaimStore}.
 */
public final class ClaimSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(ClaimSavedData.class);
    public static final String ID = "wn_claims";

    /**
     * On disk the fields are "dim", "x", "z" and "nationId". Changing these codec keys stops
     * existing saves from decoding.
     */
    private record SerialClaim(String dimension, int chunkX, int chunkZ, String nationId) {}

    private static final Codec<SerialClaim> CLAIM_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dim").forGetter(SerialClaim::dimension),
            Codec.INT.fieldOf("x").forGetter(SerialClaim::chunkX),
            Codec.INT.fieldOf("z").forGetter(SerialClaim::chunkZ),
            Codec.STRING.fieldOf("nationId").forGetter(SerialClaim::nationId)
    ).apply(i, SerialClaim::new));

    private final ClaimStore store;

    public ClaimSavedData(ClaimStore store) {
        this.store = store;
    }

    /**
     * @param tag  saved tag; may lack the {@code claims} list.
     * @param store cleared then repopulated.
     */
    public static ClaimSavedData load(CompoundTag tag, ClaimStore store) {
        // Clearing first makes a load replace the claim state instead of merging into it.
        store.clear();
        if (tag.contains("claims")) {
            CLAIM_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("claims"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode claims: {}", e))
                    .ifPresent(list -> {
                        // There is no per-entry catch here. A malformed nation UUID throws out of
                        // load, and the claims restored before it stay in the store.
                        for (SerialClaim sc : list) {
                            ClaimKey key = ClaimKey.of(sc.dimension(), sc.chunkX(), sc.chunkZ());
                            NationId nid = NationId.of(UUID.fromString(sc.nationId()));
                            store.claim(key, nid);
                        }
                    });
        }
        return new ClaimSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialClaim> list = new ArrayList<>();
        for (Map.Entry<ClaimKey, NationId> e : store.snapshot().entrySet()) {
            ClaimKey k = e.getKey();
            // The nation id goes through toString and is read back with UUID.fromString, so
            // NationId.toString must produce plain UUID text.
            list.add(new SerialClaim(k.dimension(), k.chunkX(), k.chunkZ(), e.getValue().toString()));
        }
        // If encoding fails with no partial result, "claims" is not written.
        CLAIM_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode claims: {}", e))
                .ifPresent(encoded -> tag.put("claims", encoded));
        return tag;
    }
}
