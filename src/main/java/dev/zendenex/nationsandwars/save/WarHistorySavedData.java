/*
 * Saves finished-war records as a list under "wars", with each `WarRecord` flattened into a
 * string-and-number `Serial` and encoded through a Mojang `Codec`. `load` clears the history
 * store, decodes the list and rebuilds each record by parsing its UUIDs and enum names. Entries
 * that fail to parse are skipped one by one. `writeNbt` reads the store's records and encodes them
 * back into the tag.
 */
package dev.zendenex.nationsandwars.save;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.zendenex.nationsandwars.nation.NationId;
import dev.zendenex.nationsandwars.war.WarEndReason;
import dev.zendenex.nationsandwars.war.WarHistoryStore;
import dev.zendenex.nationsandwars.war.WarId;
import dev.zendenex.nationsandwars.war.WarModel;
import dev.zendenex.nationsandwars.war.WarRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WarHistorySavedData implements WnPersistable {
    private static final Logger LOGGER = LoggerFactory.getLogger(WarHistorySavedData.class);
    public static final String ID = "wn_war_history";

    /**
     * Ids are stored as strings, the model and reason as enum names, and an absent winner or loser
     * as an empty string.
     */
    private record Serial(String warId, String attacker, String attackerName, String defender, String defenderName, String winner, String loser, String model, String reason, int chunksAnnexed, long endedAt) {}

    /**
     * The names default to "?" and the winner and loser to an empty string when their keys are
     * missing. Every other field is required, so leaving one out fails that entry's decode.
     */
    private static final Codec<Serial> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("warId").forGetter(Serial::warId),
            Codec.STRING.fieldOf("attacker").forGetter(Serial::attacker),
            Codec.STRING.optionalFieldOf("attackerName", "?").forGetter(Serial::attackerName),
            Codec.STRING.fieldOf("defender").forGetter(Serial::defender),
            Codec.STRING.optionalFieldOf("defenderName", "?").forGetter(Serial::defenderName),
            Codec.STRING.optionalFieldOf("winner", "").forGetter(Serial::winner),
            Codec.STRING.optionalFieldOf("loser", "").forGetter(Serial::loser),
            Codec.STRING.fieldOf("model").forGetter(Serial::model),
            Codec.STRING.fieldOf("reason").forGetter(Serial::reason),
            Codec.INT.fieldOf("chunksAnnexed").forGetter(Serial::chunksAnnexed),
            Codec.LONG.fieldOf("endedAt").forGetter(Serial::endedAt))
            .apply(i, Serial::new));

    private final WarHistoryStore store;

    public WarHistorySavedData(WarHistoryStore store) { this.store = store; }

    public static WarHistorySavedData load(CompoundTag tag, WarHistoryStore store) {
        // The store is emptied even when the tag has no "wars" list.
        store.clear();
        if (tag.contains("wars")) {
            // Logs the decode error and restores any partially decoded list; with no result the
            // store stays empty.
            CODEC.listOf().parse(NbtOps.INSTANCE, tag.get("wars"))
                    .resultOrPartial(e -> LOGGER.error("Failed to decode war history: {}", e))
                    .ifPresent(list -> {
                        for (Serial s : list) {
                            try {
                                // A bad UUID or an unknown model or reason name throws inside this
                                // constructor call, so only that record is skipped, with a
                                // warning.
                                store.restore(new WarRecord(
                                        new WarId(UUID.fromString(s.warId())),
                                        NationId.of(UUID.fromString(s.attacker())), s.attackerName(),
                                        NationId.of(UUID.fromString(s.defender())), s.defenderName(),
                                        s.winner().isEmpty() ? null : NationId.of(UUID.fromString(s.winner())),
                                        s.loser().isEmpty() ? null : NationId.of(UUID.fromString(s.loser())),
                                        WarModel.valueOf(s.model()), WarEndReason.valueOf(s.reason()),
                                        s.chunksAnnexed(), s.endedAt()));
                            } catch (Exception e) {
                                LOGGER.warn("Skipping malformed war-history entry: {}", e.getMessage());
                            }
                        }
                    });
        }
        return new WarHistorySavedData(store);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        List<Serial> list = new ArrayList<>();
        // A null winner or loser is written as an empty string, which `load` turns back into null.
        for (WarRecord r : store.all()) list.add(new Serial(r.warId().toString(), r.attacker().toString(), r.attackerName(), r.defender().toString(), r.defenderName(), r.winner() == null ? "" : r.winner().toString(), r.loser() == null ? "" : r.loser().toString(), r.model().name(), r.reason().name(), r.chunksAnnexed(), r.endedAt()));
        // If encoding yields no result, "wars" is not written, so a later `load` would restore no
        // history.
        CODEC.listOf().encodeStart(NbtOps.INSTANCE, list)
                .resultOrPartial(e -> LOGGER.error("Failed to encode war history: {}", e))
                .ifPresent(encoded -> tag.put("wars", encoded));
        return tag;
    }
}
