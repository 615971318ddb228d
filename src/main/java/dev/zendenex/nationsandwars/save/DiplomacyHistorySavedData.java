/*
 * Saves and restores the DiplomacyHistoryStore's change records as a "changes" list encoded
 * through CODEC. Each record keeps both nation ids as UUID strings, their display names, the old
 * and new RelationState by constant name, and a long changedAt value. load clears the store and
 * replays each decoded entry through store.restore in saved order, then returns a wrapper bound to
 * that same store. writeNbt rebuilds the list from store.all().
 */
package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.diplomacy.DiplomacyHistoryStore;
import dev.zendenex.nationsandwars.diplomacy.DiplomacyRecord;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The diplomacy-state change history — pairs nations together with the state
 * transitions between them.
 *
 * <p>Persists the full change history plus the name fields needed for display.
 */
public final class DiplomacyHistorySavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiplomacyHistorySavedData.class);
    public static final String ID = "wn_diplomacy_history";

    /**
     * Component order must match the codec group and the Serial::new call, since apply passes the
     * decoded fields to the constructor in that order.
     */
    private record Serial(
            String from, String fromName,
            String to, String toName,
            String oldState, String newState,
            long changedAt
    ) {}

    /**
     * Both name fields are optional on read, so an entry saved without them loads with "?" as the
     * name instead of failing to decode.
     */
    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("from").forGetter(Serial::from),
            Codec.STRING.optionalFieldOf("fromName", "?").forGetter(Serial::fromName),
            Codec.STRING.fieldOf("to").forGetter(Serial::to),
            Codec.STRING.optionalFieldOf("toName", "?").forGetter(Serial::toName),
            Codec.STRING.fieldOf("oldState").forGetter(Serial::oldState),
            Codec.STRING.fieldOf("newState").forGetter(Serial::newState),
            Codec.LONG.fieldOf("changedAt").forGetter(Serial::changedAt)
    ).apply(i, Serial::new));

    private final DiplomacyHistoryStore store;

    public DiplomacyHistorySavedData(DiplomacyHistoryStore store) {
        this.store = store;
    }

    public static DiplomacyHistorySavedData load(CompoundTag tag, DiplomacyHistoryStore store) {
        // Clearing first makes load replace the store's contents rather than merge the saved
        // history into whatever it already holds.
        store.clear();
        // If the tag has no "changes" key, the store is left empty.
        if (tag.contains("changes")) {
            // On a decode error the message is logged, and any partial list that resultOrPartial
            // still yields is restored. If no result is left, nothing is restored.
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("changes"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode diplomacy history: {}", e))
                    .ifPresent(list -> {
                        for (Serial s : list) {
                            // A malformed UUID or an unknown state name throws inside this block.
                            // Only that record is skipped and logged, and the remaining records
                            // still load.
                            try {
                                store.restore(new DiplomacyRecord(
                                        NationId.of(UUID.fromString(s.from())),
                                        s.fromName(),
                                        NationId.of(UUID.fromString(s.to())),
                                        s.toName(),
                                        RelationState.valueOf(s.oldState()),
                                        RelationState.valueOf(s.newState()),
                                        s.changedAt()
                                ));
                            } catch (Exception e) {
                                LOGGER.warn("Skipping malformed diplomacy-history entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new DiplomacyHistorySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        // The saved order is the order store.all() returns, and load replays records in that same
        // order.
        for (DiplomacyRecord r : store.all()) {
            list.add(new Serial(
                    r.from().toString(), r.fromName(),
                    r.to().toString(), r.toName(),
                    r.oldState().name(),
                    r.newState().name(),
                    r.changedAt()
            ));
        }
        // If encoding fails with no partial result, "changes" is not written, so the next load
        // sees an empty history.
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode diplomacy history: {}", e))
                .ifPresent(encoded -> tag.put("changes", encoded));
        return tag;
    }
}
