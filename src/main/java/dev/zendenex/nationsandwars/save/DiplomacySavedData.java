package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.diplomacy.DiplomacyStore;
import dev.zendenex.nationsandwars.diplomacy.RelationKey;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists every recorded inter-nation diplomacy state AND any outstanding
 * ally requests that haven't been confirmed yet, so a pending request
 * survives a server restart. Backed by a codec pair.
 */
public final class DiplomacySavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(DiplomacySavedData.class);
    public static final String ID = "wn_diplomacy";

    /** Wire form of one relation: the relation key's low and high ids plus the state name. */
    private record SerialRelation(String lowId, String highId, String state) {}

    /**
     * On disk the keys are "low", "high" and "state". The ids are the relation key's low and high
     * sides as saved.
     */
    private static final Codec<SerialRelation> RELATION_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("low").forGetter(SerialRelation::lowId),
            Codec.STRING.fieldOf("high").forGetter(SerialRelation::highId),
            Codec.STRING.fieldOf("state").forGetter(SerialRelation::state)
    ).apply(i, SerialRelation::new));

    /** Wire form of one pending ally request: the requesting and the requested nation ids. */
    private record SerialRequest(String from, String to) {}

    private static final Codec<SerialRequest> REQUEST_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("from").forGetter(SerialRequest::from),
            Codec.STRING.fieldOf("to").forGetter(SerialRequest::to)
    ).apply(i, SerialRequest::new));

    private final DiplomacyStore store;

    public DiplomacySavedData(DiplomacyStore store) {
        this.store = store;
    }

    /**
     * @param tag saved tag; may lack the {@code relations} and
     *            {@code pendingRequests} lists.
     */
    public static DiplomacySavedData load(CompoundTag tag, DiplomacyStore store) {
        // The store is cleared once, before both the relations and the pending requests are read.
        store.clear();
        if (tag.contains("relations")) {
            RELATION_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("relations"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode diplomacy: {}", e))
                    .ifPresent(list -> {
                        // A malformed UUID or an unknown state name skips that entry only, so the
                        // other relations and the pending requests still load.
                        for (SerialRelation sr : list) {
                            try {
                                java.util.UUID low = java.util.UUID.fromString(sr.lowId());
                                java.util.UUID high = java.util.UUID.fromString(sr.highId());
                                // The low id is passed first and the high id second, the same
                                // order the key was written in.
                                NationId a = NationId.of(low);
                                NationId b = NationId.of(high);
                                // States are stored by enum constant name, so a renamed
                                // RelationState constant drops the relations saved under it.
                                RelationState state = RelationState.valueOf(sr.state());
                                store.restore(a, b, state);
                            } catch (IllegalArgumentException e) {
                                LOGGER.error("Skipping unreadable diplomacy relation {}: {}", sr, e.getMessage());
                            }
                        }
                    });
        }
        // Pending requests are read only after every relation has been restored.
        if (tag.contains("pendingRequests")) {
            REQUEST_CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("pendingRequests"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode pending ally requests: {}", e))
                    .ifPresent(list -> {
                        // As with relations, a malformed id skips that entry only.
                        for (SerialRequest sr : list) {
                            try {
                                NationId from = NationId.of(java.util.UUID.fromString(sr.from()));
                                NationId to = NationId.of(java.util.UUID.fromString(sr.to()));
                                store.restorePendingRequest(from, to);
                            } catch (IllegalArgumentException e) {
                                LOGGER.error("Skipping unreadable pending ally request {}: {}", sr, e.getMessage());
                            }
                        }
                    });
        }
        return new DiplomacySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<SerialRelation> relations = new ArrayList<>();
        for (Map.Entry<RelationKey, RelationState> e : store.snapshot().entrySet()) {
            relations.add(new SerialRelation(
                    e.getKey().low().toString(),
                    e.getKey().high().toString(),
                    e.getValue().name()
            ));
        }
        RELATION_CODEC.listOf().encodeStart(NbtOps.INSTANCE, relations)
                .resultOrPartial(e -> LOGGER.error("Failed to encode diplomacy: {}", e))
                .ifPresent(encoded -> tag.put("relations", encoded));
        List<SerialRequest> requests = new ArrayList<>();
        // The nation-to-targets map is flattened to one record per pair. For example, A requesting
        // B and C writes two records, each with from = A.
        store.pendingSnapshot().forEach((from, targets) -> {
            for (NationId to : targets) {
                requests.add(new SerialRequest(from.toString(), to.toString()));
            }
        });
        // The list is written even when it is empty, so "pendingRequests" is present after any
        // successful save.
        REQUEST_CODEC.listOf().encodeStart(NbtOps.INSTANCE, requests)
                .resultOrPartial(e -> LOGGER.error("Failed to encode pending ally requests: {}", e))
                .ifPresent(encoded -> tag.put("pendingRequests", encoded));
        return tag;
    }
}
