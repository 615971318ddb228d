package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.CaptureProgress;
import dev.zendenex.nationsandwars.war.CaptureStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists every Capture-mode objective's in-progress capture. Raw NBT is
 * handled only through codecs.
 *
 * <p>Capture entries are keyed by an objective's {@link
 * dev.zendenex.nationsandwars.claim.ClaimKey} and store the accumulated tick count and the
 * {@link NationId} currently capturing. On load each entry is restored via
 * {@link #load} (which calls {@code CaptureStore.start} +
 * {@code CaptureStore.advance} internally); a mid-way capture resumes rather
 * than resets across a restart.
 */
public final class CaptureSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(CaptureSavedData.class);
    public static final String ID = "wn_captures";

    /**
     * Wire form of one capture. The capturer is stored as UUID text, and the dimension and chunk
     * coordinates together rebuild the ClaimKey.
     */
    private record SerialCapture(String dim, int cx, int cz, String capturer, int ticks, int ticksRequired) {}

    private static final Codec<SerialCapture> CAPTURE_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("dim").forGetter(SerialCapture::dim),
            Codec.INT.fieldOf("cx").forGetter(SerialCapture::cx),
            Codec.INT.fieldOf("cz").forGetter(SerialCapture::cz),
            Codec.STRING.fieldOf("capturer").forGetter(SerialCapture::capturer),
            Codec.INT.fieldOf("ticks").forGetter(SerialCapture::ticks),
            Codec.INT.fieldOf("ticksRequired").forGetter(SerialCapture::ticksRequired)
    ).apply(i, SerialCapture::new));

    private final CaptureStore store;

    public CaptureSavedData(CaptureStore store) {
        this.store = store;
    }

    /**
     * @param tag  saved tag; may lack the {@code captures} list.
     * @param store repopulated with the decoded captures.
     */
    public static CaptureSavedData load(CompoundTag tag, CaptureStore store) {
        // With no "captures" list the store is left as it is. This loader does not clear the store
        // first, so decoded captures are added to whatever it already holds.
        if (tag.contains("captures")) {
            // If the list fails to decode, the error is logged and any partial result is still
            // loaded. With no result at all, no capture is restored.
            CAPTURE_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("captures"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode captures: {}", e))
                    .ifPresent(list -> {
                        for (SerialCapture sc : list) {
                            try {
                                dev.zendenex.nationsandwars.claim.ClaimKey key = ClaimKey.of(sc.dim(), sc.cx(), sc.cz());
                                NationId capturer = NationId.of(UUID.fromString(sc.capturer()));
                                // Saved values are clamped before replay: required is at least 1,
                                // and ticks stay in [0, required]. For example, ticks=250 with
                                // required=200 replays 200, ticks=-5 replays 0, and required=0
                                // becomes 1.
                                int required = Math.max(1, sc.ticksRequired());
                                int ticks = Math.max(0, Math.min(sc.ticks(), required));
                                // Replay the capture-state onto a freshly-started entry.
                                store.start(key, capturer, required);
                                // Progress is rebuilt with one advance call per saved tick rather
                                // than set directly, so load time grows with the saved tick count.
                                for (int t = 0; t < ticks; t++) store.advance(key);
                            } catch (Exception e) {
                                // A bad entry, such as a malformed capturer UUID, is logged and
                                // skipped, and the remaining captures still load.
                                LOGGER.error("Failed to load capture entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new CaptureSavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialCapture> list = new ArrayList<>();
        // One record is written per snapshot entry. ticksRequired is written raw and only clamped
        // on load.
        for (Map.Entry<ClaimKey, CaptureProgress> e : store.snapshot().entrySet()) {
            ClaimKey k = e.getKey();
            CaptureProgress p = e.getValue();
            list.add(new SerialCapture(
                    k.dimension(),
                    k.chunkX(),
                    k.chunkZ(),
                    p.capturer().toString(),
                    p.ticks(),
                    p.ticksRequired()
            ));
        }
        // If encoding yields no result, "captures" is not written and the tag keeps any earlier
        // value.
        CAPTURE_CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode captures: {}", e))
                .ifPresent(encoded -> tag.put("captures", encoded));
        return tag;
    }
}
